/*
 * Calls linode.ip.setrdns to point the reverse DNS of one IP address at a hostname, returning the
 * reply as text or JSON. The constructor records the address ID and hostname in the parameters map
 * alongside the key and the action name. asString copies the values into the URL itself. asJson
 * writes named placeholders and lets RestTemplate fill them from the same map. Either method
 * follows the POST or GET path set by methodType.
 */
package uk.co.brinovel.linode4j;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 *   linode.ip.setrdns
 */
public final class SetRdnsIPBuilder {

    /**
     * Owned by this builder alone and created with default settings.
     */
    private RestTemplate restTemplate;
    /**
     * Query parameters by wire name. A HashMap, so the URL's parameter order is not the insertion
     * order.
     */
    private Map<String, Object> parameters;
    /**
     * Holds form fields for a POST body; it stays empty here.
     */
    private Map<String, Object> postParameters;
    /**
     * Starts as GET; the POST branches run only when this is POST.
     */
    private HttpMethod methodType = HttpMethod.GET;

    /**
     *
     * @param apiKey api key
     * @param ipAddressId The unique ID of the IPAddress to modify
     * @param hostname The hostname for this address to resolve to
     *
     */
    public SetRdnsIPBuilder (String apiKey, Integer ipAddressId, String hostname){
        restTemplate = new RestTemplate();
        parameters = new HashMap<>();
        postParameters = new HashMap<>();
        parameters.put("api_key", apiKey);
        // A null ipAddressId or hostname is accepted here and simply absent from the sent request.
        parameters.put("IPAddressID", ipAddressId);
        // The hostname is the one String parameter here besides the key and action name, so it
        // goes into the query as given.
        parameters.put("Hostname", hostname);
        parameters.put("api_action", "linode.ip.setrdns");
    }
    
        
    /**
     * If any of your parameters are invalid this will fail with an HttpClientErrorException containing details why
     *
     * @return the response body as a String
     */
    public String asString(){
        // Each call starts a fresh builder, so entries added to the map later still take effect.
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            // The hostname text is copied straight into the query via toString.
            if(maybeParam != null){
                builder = builder.queryParam(key, maybeParam.toString());
            }
        }
        // The finished URL contains concrete values, not placeholders.
        String uriString = builder.build().toUriString();
        if(HttpMethod.POST.equals(methodType)){
        
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");            
            for (String key : postParameters.keySet()) {
                postParamBuilder = postParamBuilder.queryParam(key, postParameters.get(key).toString());
            }
            String postParameterString = postParamBuilder.build().toUriString();
            String result = restTemplate.postForObject(uriString, postParameterString, String.class, parameters);
            return result;
        } else {
            // Returns the raw response text with no JSON parsing.
            String result = restTemplate.getForObject(uriString, String.class, parameters);
            return result;
        }
    }
    

    /**
     * If any of your parameters are invalid this will fail with an HttpClientErrorException containing details why
     *
     * @return the response body as a JsonNode
     */
    public JsonNode asJson(){
        // Builds the URL as a template, one placeholder per non-null parameter.
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if(maybeParam != null){
                // Hostname={Hostname} here is replaced by the stored hostname when RestTemplate
                // expands the template.
                builder = builder.queryParam(key, "{" + key + "}");
            }
        }
        // toUriString keeps the braces intact for the later expansion.
        String uriString = builder.build().toUriString();
        if(HttpMethod.POST.equals(methodType)){
        
           HttpHeaders headers = new HttpHeaders();
           headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            // A fake host gives UriComponentsBuilder a full URL to hang the form fields on; only
            // the part after '?' is kept as the body.
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");            
            for (String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if(maybeParam != null){
                    postParamBuilder = postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");
            
            // The form-urlencoded header set above travels with the body.
            HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);
            
            JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, parameters);
            return result;
        } else {
            // The same map serves as URI variables, filling each placeholder with its value.
            JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
            return result;
        }
    }
}

/*
 * Sends one linode.resize call to the Linode API and returns the reply either as text or as a
 * Jackson tree. The constructor puts the key, the Linode and the target plan into the parameters
 * map. Each call to asString or asJson rebuilds the URL from that map, so one builder can be sent
 * more than once. Both methods branch on methodType and pass the same map to RestTemplate as URI
 * variables.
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
 *   linode.resize
 */
public final class ResizeLinodeBuilder {

    /**
     * One client per builder, made in the constructor with default settings and shared by both
     * send methods.
     */
    private RestTemplate restTemplate;
    /**
     * Query parameters, keyed by their names on the wire. A null value stays in the map, but both
     * send methods skip it. Because this is a HashMap, the URL lists the parameters in hash order,
     * not in the order they were put.
     */
    private Map<String, Object> parameters;
    /**
     * Form fields for the POST branches; the constructor leaves this map empty.
     */
    private Map<String, Object> postParameters;
    /**
     * Picks the POST or the GET branch in asString and asJson.
     */
    private HttpMethod methodType = HttpMethod.GET;

    /**
     *
     * @param apiKey api key
     * @param linodeId The Linode to resize
     * @param planId The PlanID of the desired resize target
     *
     */
    public ResizeLinodeBuilder (String apiKey, Integer linodeId, Integer planId){
        restTemplate = new RestTemplate();
        parameters = new HashMap<>();
        postParameters = new HashMap<>();
        // api_action names the remote call, and the key and both IDs travel beside it. A null
        // linodeId or planId is stored here and later dropped from the URL.
        parameters.put("api_key", apiKey);
        parameters.put("LinodeID", linodeId);
        parameters.put("PlanID", planId);
        parameters.put("api_action", "linode.resize");
    }
    
        
    /**
     * If any of your parameters are invalid this will fail with an HttpClientErrorException containing details why
     *
     * @return the response body as a String
     */
    public String asString(){
        // Puts the literal values into the query, so LinodeID=123 appears as-is. asJson instead
        // writes placeholders and leaves the values for RestTemplate to fill in.
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            // A null entry, such as a null planId, produces no PlanID parameter at all.
            if(maybeParam != null){
                builder = builder.queryParam(key, maybeParam.toString());
            }
        }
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
            // The GET reply body is returned unparsed as a String.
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
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if(maybeParam != null){
                // Writes a named placeholder, e.g. PlanID={PlanID}, which RestTemplate fills from
                // the parameters map when the request is sent.
                builder = builder.queryParam(key, "{" + key + "}");
            }
        }
        // The placeholders are still unexpanded here; they are expanded only in the RestTemplate
        // calls below.
        String uriString = builder.build().toUriString();
        if(HttpMethod.POST.equals(methodType)){
        
           HttpHeaders headers = new HttpHeaders();
           headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            // The borrowed host only lets UriComponentsBuilder join the form fields as key=value
            // pairs separated by &. The prefix is cut away afterwards.
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");            
            for (String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if(maybeParam != null){
                    postParamBuilder = postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");
            
            // The header marks the body as application/x-www-form-urlencoded form data.
            HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);
            
            JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, parameters);
            return result;
        } else {
            // RestTemplate's message converters read the reply body into a JsonNode, which needs
            // Jackson on the classpath.
            JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
            return result;
        }
    }
}

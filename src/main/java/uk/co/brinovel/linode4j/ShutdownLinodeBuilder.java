/*
 * Powers down one Linode through the API's linode.shutdown action and returns the server's reply
 * as a String or a JsonNode. Only the key, the Linode ID and the action name are stored, all in
 * the parameters map. Every call to asString or asJson builds the request URL from that map,
 * skipping null values, and sends it with RestTemplate. methodType decides whether that request is
 * a GET or a form-body POST.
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
 *   linode.shutdown
 */
public final class ShutdownLinodeBuilder {

    /**
     * A single client, created in the constructor, that both send methods use.
     */
    private RestTemplate restTemplate;
    /**
     * Parameters sent in the URL, keyed by API field name. Entries whose value is null are not
     * sent.
     */
    private Map<String, Object> parameters;
    /**
     * Body fields for POST requests; empty after construction.
     */
    private Map<String, Object> postParameters;
    /**
     * Starts as GET and selects which branch asString and asJson take.
     */
    private HttpMethod methodType = HttpMethod.GET;

    /**
     *
     * @param apiKey api key
     * @param linodeId The LinodeID to be powered down
     *
     */
    public ShutdownLinodeBuilder (String apiKey, Integer linodeId){
        restTemplate = new RestTemplate();
        parameters = new HashMap<>();
        postParameters = new HashMap<>();
        parameters.put("api_key", apiKey);
        // A null linodeId is stored but omitted from the URL, leaving only api_key and api_action
        // in the query.
        parameters.put("LinodeID", linodeId);
        parameters.put("api_action", "linode.shutdown");
    }
    
        
    /**
     * If any of your parameters are invalid this will fail with an HttpClientErrorException containing details why
     *
     * @return the response body as a String
     */
    public String asString(){
        // Starts from the API root and adds one query pair per non-null entry.
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            // Values are turned into text with toString, e.g. LinodeID=42.
            if(maybeParam != null){
                builder = builder.queryParam(key, maybeParam.toString());
            }
        }
        // The resulting URL already includes the literal values.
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
            // Sends the GET and hands back the body unchanged.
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
        // Builds a templated URL rather than one with literal values.
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if(maybeParam != null){
                // Produces LinodeID={LinodeID}; RestTemplate looks up LinodeID in the map when
                // sending.
                builder = builder.queryParam(key, "{" + key + "}");
            }
        }
        // The braces survive here and are resolved only in the RestTemplate call.
        String uriString = builder.build().toUriString();
        if(HttpMethod.POST.equals(methodType)){
        
           HttpHeaders headers = new HttpHeaders();
           headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");            
            for (String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if(maybeParam != null){
                    postParamBuilder = postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");
            
            // Wraps the body with the form-urlencoded header for the POST.
            HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);
            
            JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, parameters);
            return result;
        } else {
            // The map fills the URL placeholders, and the reply is parsed into a JsonNode.
            JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
            return result;
        }
    }
}

/*
 * Sends a linode.disk.resize request for one disk of one Linode and returns the API's answer as a
 * String or as a JsonNode. All four constructor arguments become entries in the parameters map,
 * keyed by the names the API expects. asString and asJson read that map afresh on each call, so
 * the entries are turned into a URL only when a send method runs. methodType picks between a
 * form-body POST and a plain GET.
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
 *   linode.disk.resize
 */
public final class ResizeLinodeDiskBuilder {

    /**
     * Made once in the constructor and reused by every request from this builder.
     */
    private RestTemplate restTemplate;
    /**
     * Name-to-value map that both send methods turn into the query string. A null value is kept
     * here but left out of the URL.
     */
    private Map<String, Object> parameters;
    /**
     * Fields for a form body; nothing in this class adds to it.
     */
    private Map<String, Object> postParameters;
    /**
     * Checked by both send methods to choose between the POST and GET branches.
     */
    private HttpMethod methodType = HttpMethod.GET;

    /**
     *
     * @param apiKey api key
     * @param linodeId The Linode to resize
     * @param diskId The desired DiskID
     * @param size The desired new size of the Disk image
     *
     */
    public ResizeLinodeDiskBuilder (String apiKey, Integer linodeId, Integer diskId, Integer size){
        restTemplate = new RestTemplate();
        parameters = new HashMap<>();
        postParameters = new HashMap<>();
        // The keys are case-sensitive wire names: the map mixes LinodeID and DiskID with a
        // lowercase size.
        parameters.put("api_key", apiKey);
        parameters.put("LinodeID", linodeId);
        parameters.put("DiskID", diskId);
        parameters.put("size", size);
        // Every request carries this action name, next to the three values above and the key.
        parameters.put("api_action", "linode.disk.resize");
    }
    
        
    /**
     * If any of your parameters are invalid this will fail with an HttpClientErrorException containing details why
     *
     * @return the response body as a String
     */
    public String asString(){
        // Builds the base URL plus one query parameter per non-null entry.
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            // toString renders each value, so size=2048 goes out as the text "2048"; a null size
            // removes the size parameter entirely.
            if(maybeParam != null){
                builder = builder.queryParam(key, maybeParam.toString());
            }
        }
        // The query string already holds the real values at this point, in HashMap iteration
        // order.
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
            // Passing the map as URI variables only matters for {name} segments in the URL; the
            // values themselves are already in the query.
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
        // Same URL layout as asString, but filled with template placeholders instead of values.
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if(maybeParam != null){
                // For DiskID=7 this adds DiskID={DiskID}, and RestTemplate substitutes 7 from the
                // map at send time.
                builder = builder.queryParam(key, "{" + key + "}");
            }
        }
        // The template text keeps its braces until the RestTemplate call below expands them.
        String uriString = builder.build().toUriString();
        if(HttpMethod.POST.equals(methodType)){
        
           HttpHeaders headers = new HttpHeaders();
           headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            // A dummy absolute URL lets the builder format the form fields. Everything up to and
            // including the '?' is removed again two lines down.
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");            
            for (String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if(maybeParam != null){
                    postParamBuilder = postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");
            
            // The body string is paired with the form-urlencoded content type header.
            HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);
            
            JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, parameters);
            return result;
        } else {
            // The reply body is deserialised into a Jackson JsonNode tree.
            JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
            return result;
        }
    }
}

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
 * Builder pattern implementation for linode.disk.list Linode API call
 *
 */
public final class ListLinodeDiskBuilder {
    /**
     * A fresh default RestTemplate per builder. asJson depends on its Jackson converter to build
     * the JsonNode.
     */
    private RestTemplate restTemplate;
    /**
     * Query parameters by Linode name. Null-valued entries are skipped when the URL is built.
     */
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    /**
     * @param apiKey Your Linode API key
     * @param linodeId LinodeID
     */
    public ListLinodeDiskBuilder(String apiKey, Integer linodeId) {
        this.restTemplate = new RestTemplate();
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();
        parameters.put("api_key", apiKey);
        // Every disk listing carries LinodeID, so it is a constructor argument. A null linodeId or
        // apiKey is omitted from the query rather than sent blank.
        parameters.put("LinodeID", linodeId);
        parameters.put("api_action", "linode.disk.list");
    }
   
    /**
     * List Linode Disks
     *
     * List the Disks on a Linode or specific Disk if DiskID is set.
     *
     * @return String representation of the result from Linode API
     */
    public String asString() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        // The order of parameters in the query follows HashMap iteration and may vary.
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                // Puts the value text in the query, e.g. withDiskId(9) gives DiskID=9.
                b = b.queryParam(key, maybeParam.toString());
            }
        }
        String result;
        String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
            for (String key : postParameters.keySet()) {
                postParamBuilder = postParamBuilder.queryParam(key, postParameters.get(key).toString());
            }
            String postParameterString = postParamBuilder.build().toUriString();
            result = restTemplate.postForObject(uriString, postParameterString, String.class, parameters);
            return result;
        }
        result = restTemplate.getForObject(uriString, String.class, parameters);
        return result;
    }
    
    /**
     * List Linode Disks
     *
     * List the Disks on a Linode or specific Disk if DiskID is set.
     *
     * @return JSON representation of the result from Linode API
     */
    public JsonNode asJson() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            // A null value gets no placeholder and is never expanded.
            if (maybeParam != null) {
                // Writes a template entry like DiskID={DiskID}. getForObject substitutes the
                // encoded value from parameters.
                b = b.queryParam(key, "{" + key + "}");
            }
        }
        JsonNode result;
        String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)){
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");
            for (String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder = postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            
            String postParameterString = postParamBuilder.build().toUriString();
            postParameterString = postParameterString.replaceAll("http://placeholder.com\\?", "");
            HttpEntity<String> entity = new HttpEntity<>(postParameterString, headers);
            result = restTemplate.postForObject(uriString, entity, JsonNode.class, parameters);
            return result;
        }
        // The body is parsed into a JsonNode and returned without checks.
        result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
        return result;
    }
    
    // Builder methods for optional parameters
    
    /** 
     * If supplied return information on only this disk
     *
     * @param diskId DiskID
     * @return this for builder pattern
     */
    public ListLinodeDiskBuilder withDiskId(Integer diskId) {
        // A second call overwrites the earlier DiskID. Null removes it, so all Disks on the Linode
        // are listed.
        parameters.put("DiskID", diskId);
        return this;
    }
 
}

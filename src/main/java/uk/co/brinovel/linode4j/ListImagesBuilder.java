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
 * Builder pattern implementation for image.list Linode API call
 *
 */
public final class ListImagesBuilder {
    /**
     * Each builder creates its own RestTemplate with default settings. The JsonNode path relies on
     * its Jackson converter.
     */
    private RestTemplate restTemplate;
    /**
     * Query parameters keyed by Linode name. A null value means the parameter is not sent at all.
     */
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    /**
     * @param apiKey Your Linode API key
     */
    public ListImagesBuilder(String apiKey) {
        this.restTemplate = new RestTemplate();
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();
        parameters.put("api_key", apiKey);
        // api_key and api_action are sent on every request. If apiKey is null, api_key is omitted
        // rather than sent blank.
        parameters.put("api_action", "image.list");
    }
   
    /**
     * List Images
     *
     * Lists all of the Images that you own (private images). If one is specified,
     * it shows only that image.
     *
     * @return String representation of the result from Linode API
     */
    public String asString() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        // HashMap iteration order decides where each parameter lands in the query string.
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                // Puts the value text in the query, e.g. withPending(1) yields pending=1.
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
     * List Images
     *
     * Lists all of the Images that you own (private images). If one is specified,
     * it shows only that image.
     *
     * @return JSON representation of the result from Linode API
     */
    public JsonNode asJson() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            // Nulls get no placeholder, so expansion never meets a missing value.
            if (maybeParam != null) {
                // Adds a named placeholder like ImageID={ImageID}, which getForObject fills from
                // parameters and encodes.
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
        // The response body is parsed into a JsonNode and returned unchecked.
        result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
        return result;
    }
    
    // Builder methods for optional parameters
    
    /** 
     * If 1 is passed in, display only Images that are Pending, if 0 passed in, display
     * only Images that are not pending. If no parameter is passed in then display all
     * Images.
     *
     * @param pending Indicates whether to display pending images
     * @return this for builder pattern
     */
    public ListImagesBuilder withPending(Integer pending) {
        // Any Integer is accepted and sent as is. Only 1 and 0 carry the meaning documented above.
        // Null drops the filter so all Images are listed.
        parameters.put("pending", pending);
        return this;
    }
    /** 
     * If ImageID is passed then only information on that particular Image is displayed.
     *
     * @param imageId ImageID
     * @return this for builder pattern
     */
    public ListImagesBuilder withImageId(Integer imageId) {
        // A later call replaces the earlier ImageID. Null removes it from the request.
        parameters.put("ImageID", imageId);
        return this;
    }
 
}

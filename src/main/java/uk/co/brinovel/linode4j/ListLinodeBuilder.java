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
 * Builder pattern implementation for linode.list Linode API call
 *
 */
public final class ListLinodeBuilder {
    /**
     * A new RestTemplate per builder with default converters. The JsonNode result depends on
     * Jackson being present.
     */
    private RestTemplate restTemplate;
    /**
     * Query parameters by their Linode names. Entries set to null are not sent.
     */
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    /**
     * @param apiKey Your Linode API key
     */
    public ListLinodeBuilder(String apiKey) {
        this.restTemplate = new RestTemplate();
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();
        parameters.put("api_key", apiKey);
        // api_key and api_action accompany every call. A null apiKey means api_key is left out.
        parameters.put("api_action", "linode.list");
    }
   
    /**
     * List Linodes
     *
     * Returns a list of available Linodes. If a LinodeID is set, then only information
     * about this linode will be returned.
     *
     * @return String representation of the result from Linode API
     */
    public String asString() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        // Because parameters is a HashMap, query parameter order in the URL is not fixed.
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                // The value text is placed in the query, e.g. withLinodeID(7) adds LinodeID=7.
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
     * List Linodes
     *
     * Returns a list of available Linodes. If a LinodeID is set, then only information
     * about this linode will be returned.
     *
     * @return JSON representation of the result from Linode API
     */
    public JsonNode asJson() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            // Null values are given no placeholder and so are never expanded.
            if (maybeParam != null) {
                // Emits a named placeholder like LinodeID={LinodeID}. getForObject fills and
                // encodes it from parameters.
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
        // The response is parsed into a JsonNode and handed back as is.
        result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
        return result;
    }
    
    // Builder methods for optional parameters
    
    /** 
     * The LinodeID for the Linode you wish to return. If this parameter is left blank
     * all of the users Linodes will be returned.
     *
     * @param linodeID LinodeID
     * @return this for builder pattern
     */
    public ListLinodeBuilder withLinodeID(Integer linodeID) {
        // Overwrites any earlier LinodeID. Null drops the parameter, so all Linodes are returned.
        parameters.put("LinodeID", linodeID);
        return this;
    }
 
}

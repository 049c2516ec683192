/*
 * Builds and sends a request for the domain.list action of the Linode API and returns the reply as
 * raw text or as parsed JSON. The constructor puts the key and the action into a shared parameter
 * map, and the optional setter adds to that map. Either output method then turns every non-null
 * entry into a query parameter on the API root and issues an HTTP GET. The setter must run before
 * asString or asJson to affect a request, and the builder can be sent again because neither output
 * method clears the map.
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
 * Builder pattern implementation for domain.list Linode API call
 *
 */
public final class ListDomainsBuilder {
    /**
     * Each builder creates its own RestTemplate, so no client settings are shared between
     * instances.
     */
    private RestTemplate restTemplate;
    /**
     * Query parameters for the call, keyed by the exact names the API expects; entries whose value
     * is null are left out of the request.
     */
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    /**
     * @param apiKey Your Linode API key
     */
    public ListDomainsBuilder(String apiKey) {
        this.restTemplate = new RestTemplate();
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();
        // Both fixed entries go in at construction, so every request carries the key and the
        // action; HashMap iteration order, not insertion order, decides where each appears in the
        // query string.
        parameters.put("api_key", apiKey);
        parameters.put("api_action", "domain.list");
    }
   
    /**
     * List Domains
     *
     * Lists all of the Domains that you have created.
     *
     * @return String representation of the result from Linode API
     */
    public String asString() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        // Values are written straight into the URI as text, so DomainID 7 becomes DomainID=7; a
        // null value, as after withDomainId(null), drops that parameter.
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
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
        // The map is also passed as URI variables, but the URI built above holds literal values
        // rather than placeholders.
        result = restTemplate.getForObject(uriString, String.class, parameters);
        return result;
    }
    
    /**
     * List Domains
     *
     * Lists all of the Domains that you have created.
     *
     * @return JSON representation of the result from Linode API
     */
    public JsonNode asJson() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                // Each value is written as a placeholder named after its key, such as
                // DomainID={DomainID}, and RestTemplate fills it in later from the same map.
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
        // RestTemplate replaces each {key} from parameters and converts the body into a JsonNode
        // tree; with DomainID 7 the sent query includes DomainID=7.
        result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
        return result;
    }
    
    // Builder methods for optional parameters
    
    /** 
     * This parameter will list a specific Domain.
     *
     * @param domainId Domain identifier
     * @return this for builder pattern
     */
    public ListDomainsBuilder withDomainId(Integer domainId) {
        // A second call replaces the earlier id, since the map holds one value per key.
        parameters.put("DomainID", domainId);
        return this;
    }
 
}

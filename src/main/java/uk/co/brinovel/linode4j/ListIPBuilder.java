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
 * Builder pattern implementation for linode.ip.list Linode API call
 *
 */
public final class ListIPBuilder {
    /**
     * A fresh RestTemplate per builder, with default converters. Jackson must be present for
     * asJson to parse the body.
     */
    private RestTemplate restTemplate;
    /**
     * Holds every query parameter by its Linode name. Entries whose value is null are skipped when
     * the URL is built.
     */
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    /**
     * @param apiKey Your Linode API key
     */
    public ListIPBuilder(String apiKey) {
        this.restTemplate = new RestTemplate();
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();
        // These two entries are always present. A null apiKey leaves api_key out of the query
        // entirely.
        parameters.put("api_key", apiKey);
        parameters.put("api_action", "linode.ip.list");
    }
   
    /**
     * List IP Addresses
     *
     * Returns information about the IP addresses for a given Linode or all Linodes
     * associated with the API key.
     *
     * @return String representation of the result from Linode API
     */
    public String asString() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        // Iteration follows HashMap order, so query parameter order in the URL can change between
        // builds.
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                // The literal value goes into the query, e.g. withLinodeId(12) gives LinodeID=12.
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
     * List IP Addresses
     *
     * Returns information about the IP addresses for a given Linode or all Linodes
     * associated with the API key.
     *
     * @return JSON representation of the result from Linode API
     */
    public JsonNode asJson() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            // Skipping nulls here means no placeholder is left without a value when the map is
            // expanded.
            if (maybeParam != null) {
                // Builds a template entry such as IPAddressID={IPAddressID}. getForObject
                // substitutes the value from parameters and encodes it.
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
        // The body comes back parsed as a JsonNode. Nothing here inspects it before returning.
        result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
        return result;
    }
    
    // Builder methods for optional parameters
    
    /** 
     * The LinodeID to list IPs for. If a LinodeID is provided, details for all IPs
     * associated with the Linode will be returned. If the LinodeID is blank, all IPs
     * from all Linodes will be returned. If IPAddressID is provided, the LinodeID
     * parameter will be ignored.
     *
     * @param linodeId LinodeID
     * @return this for builder pattern
     */
    public ListIPBuilder withLinodeId(Integer linodeId) {
        // Calling again overwrites the earlier LinodeID. Null drops it, which lists IPs from all
        // Linodes.
        parameters.put("LinodeID", linodeId);
        return this;
    }
    /** 
     * If supplied, only the IPAddress matching the specified ID will be returned.
     * When IPAddressID is specified the LinodeID parameter will be ignored.
     *
     * @param ipAddressId IPAddressID
     * @return this for builder pattern
     */
    public ListIPBuilder withIpAddressId(Integer ipAddressId) {
        // Both IDs can be set at once and both are sent. Which one wins is left to the API as
        // described above.
        parameters.put("IPAddressID", ipAddressId);
        return this;
    }
 
}

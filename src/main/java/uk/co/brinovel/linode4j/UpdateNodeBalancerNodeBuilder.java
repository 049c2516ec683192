/*
 * Sends a nodebalancer.node.update request for one node ID to the Linode API. The constructor
 * stores the key, the node ID and the action in a parameter map, and the setters add fields to it,
 * each returning the builder. asString or asJson builds a query string of placeholders from the
 * non-null entries and has the RestTemplate fill and encode them from that same map as the request
 * is sent. The map is not reset, so a repeated send reuses earlier values.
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
import org.springframework.web.util.DefaultUriBuilderFactory;
import org.springframework.web.util.UriComponentsBuilder;

public final class UpdateNodeBalancerNodeBuilder {
    private RestTemplate restTemplate;
    private  Map<String, Object> parameters;
    private  Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    /**
     * Apart from the three fixed entries, both maps start empty; a null nodeId leaves NodeID out
     * of every request.
     */
    public UpdateNodeBalancerNodeBuilder(final String apiKey, final Integer nodeId) {
        this.restTemplate = new RestTemplate();
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
        // Query values are encoded whole, so that a '+' in them arrives as a plus, not a space.
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.TEMPLATE_AND_VALUES);
        this.restTemplate.setUriTemplateHandler(uriFactory);
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();
        this.parameters.put("api_key", apiKey);
        this.parameters.put("NodeID", nodeId);
        this.parameters.put("api_action", "nodebalancer.node.update");
    }

    /**
     * Returns the raw body; the URL is rebuilt from scratch on each call.
     */
    public String asString() {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder
                .fromUriString("https://api.linode.com/").path("");
        for (String key: this.parameters.keySet()) {
                Object maybeParam = this.parameters.get(key);
                if (maybeParam != null) {
                    // Example: withWeight(50) yields Weight={Weight} here and Weight=50 after
                    // expansion, while a null weight adds nothing.
                    uriBuilder.queryParam(key, "{" + key + "}");
                }
            }
        String uriString = uriBuilder.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
            for (String key : this.postParameters.keySet()) {
                postParamBuilder.queryParam(key, this.postParameters.get(key).toString());
            }
            String postParameterString = postParamBuilder.build().toUriString();
            String result = this.restTemplate.postForObject(uriString, postParameterString, String.class, this.parameters);
            return result;
        }
        // Error statuses come back as exceptions from the RestTemplate, not as a returned string.
        String result = this.restTemplate.getForObject(uriString, String.class, this.parameters);
        return result;

        }
    /**
     * Returns the reply as a Jackson JsonNode; the URL is built the same way as in asString.
     */
    public JsonNode asJson() {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder
                .fromUriString("https://api.linode.com/").path("");
        // Query values are URI template variables, expanded from parameters by the RestTemplate
        for (String key: this.parameters.keySet()) {
                Object maybeParam = this.parameters.get(key);
                if (maybeParam != null) {
                    uriBuilder.queryParam(key, "{" + key + "}");
                }
            }
        String uriString = uriBuilder.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            // Build the form body as a query string on a dummy base URL, then strip the base off
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");
            for (String key : this.postParameters.keySet()) {
                Object maybeParam = this.postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            // Cutting off the base and its '?' leaves only key=value pairs for the form body.
            String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");
            HttpEntity<String> entity = new HttpEntity(postParameterString, headers);
            JsonNode result = this.restTemplate.postForObject(uriString, entity, JsonNode.class, this.parameters);
            return result;
        }
        // The GET request carries no body; its query string comes from the non-null parameters.
        JsonNode result = this.restTemplate.getForObject(uriString, JsonNode.class, this.parameters);
        return result;
    }
    
    public UpdateNodeBalancerNodeBuilder withLabel(final String label) {
        this.parameters.put("Label", label);
        return this;
    }
    
    /**
     * An address containing ':' is sent with that character encoded as %3A by the value encoding.
     */
    public UpdateNodeBalancerNodeBuilder withAddress(final String address) {
        this.parameters.put("Address", address);
        return this;
    }
    
    /**
     * Sent as decimal text; a second call replaces the earlier weight.
     */
    public UpdateNodeBalancerNodeBuilder withWeight(final Integer weight) {
        this.parameters.put("Weight", weight);
        return this;
    }
    
    /**
     * Mode is sent as given; this code does not check its value.
     */
    public UpdateNodeBalancerNodeBuilder withMode(final String mode) {
        this.parameters.put("Mode", mode);
        return this;
    }
    }

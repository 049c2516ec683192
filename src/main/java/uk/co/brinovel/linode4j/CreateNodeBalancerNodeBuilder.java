/*
 * Builds and sends one request that adds a backend node to a NodeBalancer configuration identified
 * by ConfigID, with the api_action query value naming the operation. The constructor stores the
 * key, the config id, the label and the address in the shared map, and withWeight and withMode add
 * optional entries. asString or asJson then send one request that carries each non-null entry as a
 * placeholder-expanded, percent-encoded query value. Either method can be called again to send the
 * request once more.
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

public final class CreateNodeBalancerNodeBuilder {

    /**
     * Strict value encoding is set on this client in the constructor.
     */
    private RestTemplate restTemplate;
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    /**
     * Label and Address are required constructor arguments here rather than setters. A null one is
     * simply not sent.
     */
    public CreateNodeBalancerNodeBuilder(String apiKey, Integer configId, String label, String address) {

        restTemplate = new RestTemplate();
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
        // Query values are encoded whole, so that a '+' in them arrives as a plus, not a space.
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.TEMPLATE_AND_VALUES);
        restTemplate.setUriTemplateHandler(uriFactory);
        parameters = new HashMap<String, Object>();
        postParameters = new HashMap<String, Object>();
        parameters.put("api_key", apiKey);
        parameters.put("ConfigID", configId);
        parameters.put("Label", label);
        parameters.put("Address", address);
        parameters.put("api_action", "nodebalancer.node.create");
    }

    /**
     * Returns the raw response body. Values are filled into the {key} placeholders when the
     * request is sent, not when the template is built.
     */
    public String asString() {
        final UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, "{" + key + "}");
            }
        }
        // With no setters called, the template has five placeholders, e.g.
        // ...?ConfigID={ConfigID}&Label={Label}..., in HashMap order.
        final String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
            for (final String key : this.postParameters.keySet()) {
                postParamBuilder.queryParam(key, this.postParameters.get(key).toString());
            }
            final String postParameterString = postParamBuilder.build().toUriString();
            final String result = restTemplate.postForObject(uriString, postParameterString, String.class, this.parameters);
            return result;
        } else {
            final String result = restTemplate.getForObject(uriString, String.class, this.parameters);
            return result;
        }
    }

    /**
     * Sends the same request as asString, with the body read into a JsonNode.
     */
    public JsonNode asJson() {
        final UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        // query values are URI template variables, expanded from the parameters map on request
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, "{" + key + "}");
            }
        }
        final String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {
            final HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            // the form body is built as the query string of a dummy URI, which is then stripped off
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");
            for (final String key : this.postParameters.keySet()) {
                final Object maybeParam = this.postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            final String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");

            final HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);
            final JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, this.parameters);
            return result;
        } else {
            final JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, this.parameters);
            return result;
        }
    }

    public CreateNodeBalancerNodeBuilder withWeight(Integer weight) {
        // Overwrites any earlier weight. An Integer such as 50 is sent as Weight=50.
        this.parameters.put("Weight", weight);
        return this;
    }

    public CreateNodeBalancerNodeBuilder withMode(String mode) {
        // Mode is sent as given, and null leaves it out.
        this.parameters.put("Mode", mode);
        return this;
    }


}

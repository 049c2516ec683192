/*
 * Sends a nodebalancer.update request for one NodeBalancer ID to the Linode API and returns the
 * reply as text or as JSON. The constructor fixes the key, the ID and the action in a parameter
 * map, and the two setters add to it. When a send method runs, each non-null entry becomes a
 * {name} placeholder in the query string, and the RestTemplate substitutes and encodes the values
 * from that same map.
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

public final class UpdateNodeBalancerBuilder {
    /**
     * Each builder creates its own RestTemplate, so the URI handler and encoding setting belong to
     * this builder alone.
     */
    private RestTemplate restTemplate;
    private  Map<String, Object> parameters;
    private  Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    public UpdateNodeBalancerBuilder(final String apiKey, final Integer nodeBalancerId) {
        this.restTemplate = new RestTemplate();
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
        // Query values are encoded whole, so that a '+' in them arrives as a plus, not a space.
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.TEMPLATE_AND_VALUES);
        // The handler set here expands the placeholders built in asString and asJson.
        this.restTemplate.setUriTemplateHandler(uriFactory);
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();
        // The key travels in the query string like any other field, so it is part of the request
        // URL.
        this.parameters.put("api_key", apiKey);
        this.parameters.put("NodeBalancerID", nodeBalancerId);
        this.parameters.put("api_action", "nodebalancer.update");
    }

    /**
     * Returns the body as a String. The query is rebuilt from the map on each call, so with* calls
     * made after an earlier send are included.
     */
    public String asString() {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder
                .fromUriString("https://api.linode.com/").path("");
        for (String key: this.parameters.keySet()) {
                Object maybeParam = this.parameters.get(key);
                // The null check means withLabel(null) removes Label from the query rather than
                // sending an empty value.
                if (maybeParam != null) {
                    uriBuilder.queryParam(key, "{" + key + "}");
                }
            }
        // The result still holds {name} placeholders; they are filled in only when the
        // RestTemplate sends.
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
        String result = this.restTemplate.getForObject(uriString, String.class, this.parameters);
        return result;

        }
    /**
     * Returns the body parsed into a JsonNode; on the GET path the request is the same as in
     * asString.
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
            String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");
            HttpEntity<String> entity = new HttpEntity(postParameterString, headers);
            JsonNode result = this.restTemplate.postForObject(uriString, entity, JsonNode.class, this.parameters);
            return result;
        }
        // Values come from parameters and are encoded under the factory's mode before the request
        // goes out.
        JsonNode result = this.restTemplate.getForObject(uriString, JsonNode.class, this.parameters);
        return result;
    }
    
    public UpdateNodeBalancerBuilder withLabel(final String label) {
        this.parameters.put("Label", label);
        return this;
    }
    
    /**
     * Sent as decimal text: 20 gives ClientConnThrottle=20, and null omits the field.
     */
    public UpdateNodeBalancerBuilder withClientConnThrottle(final Integer clientConnThrottle) {
        this.parameters.put("ClientConnThrottle", clientConnThrottle);
        return this;
    }
    }

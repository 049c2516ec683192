/*
 * Builds and sends one request that creates a NodeBalancer in a given datacenter, choosing the
 * operation with the api_action query value. The constructor stores the key, the datacenter id and
 * the action in a shared map, and withLabel and withClientConnThrottle add optional entries.
 * asString or asJson send a request built from whatever the map holds at the moment of the call.
 * Each non-null map entry becomes a query parameter whose value RestTemplate fills in and
 * percent-encodes when the request goes out.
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

public final class CreateNodeBalancerBuilder {

    /**
     * Created per builder with TEMPLATE_AND_VALUES encoding, so that the values, not the template,
     * get strict encoding.
     */
    private RestTemplate restTemplate;
    /**
     * Maps API parameter names to values. Any value type works, since expansion uses its string
     * form.
     */
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    /**
     * Stores the three entries every request of this builder carries, unless one of the arguments
     * is null.
     */
    public CreateNodeBalancerBuilder(String apiKey, Integer datacenterId) {

        restTemplate = new RestTemplate();
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
        // Query values are encoded whole, so that a '+' in them arrives as a plus, not a space.
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.TEMPLATE_AND_VALUES);
        restTemplate.setUriTemplateHandler(uriFactory);
        parameters = new HashMap<String, Object>();
        postParameters = new HashMap<String, Object>();
        parameters.put("api_key", apiKey);
        parameters.put("DatacenterID", datacenterId);
        parameters.put("api_action", "nodebalancer.create");
    }

    /**
     * asString and asJson send the same query, with values expanded from placeholders. They differ
     * only in the return type.
     */
    public String asString() {
        final UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, "{" + key + "}");
            }
        }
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
            // The map passed here supplies the placeholder values. Entries with no matching
            // placeholder are ignored.
            final String result = restTemplate.getForObject(uriString, String.class, this.parameters);
            return result;
        }
    }

    /**
     * Parses the response into a JsonNode. The request itself is built exactly as in asString.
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

    public CreateNodeBalancerBuilder withLabel(String label) {
        // A repeat call replaces the label, and null removes it from the next request.
        this.parameters.put("Label", label);
        return this;
    }

    public CreateNodeBalancerBuilder withClientConnThrottle(Integer clientConnThrottle) {
        // The Integer is sent as its decimal text, e.g. 20 becomes ClientConnThrottle=20.
        this.parameters.put("ClientConnThrottle", clientConnThrottle);
        return this;
    }


}

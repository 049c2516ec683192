/*
 * Sends one avail.nodebalancers call to the Linode API and returns the reply as raw text or a
 * parsed JSON tree. The constructor fills a parameter map with only the key and action, and
 * asString or asJson turn that map into the query of a new request URI each time they are called,
 * skipping null values.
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
 * <p>
 * AvailableNodeBalancersBuilder class.
 * </p>
 * 
 */
public final class AvailableNodeBalancersBuilder {

    /**
     * Built with default settings and used for every request.
     */
    private RestTemplate restTemplate;

    /**
     * Holds api_key and api_action; no other entries are added by this class.
     */
    private Map<String, Object> parameters;

    private Map<String, Object> postParameters;

    /**
     * Starts as GET, so the GET branches below are the ones a fresh builder takes.
     */
    private HttpMethod methodType = HttpMethod.GET;

    public AvailableNodeBalancersBuilder(final String apiKey) {
        this.restTemplate = new RestTemplate();
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();

        // A null apiKey is stored but then left out of the URI, because the loops below skip null
        // values.
        this.parameters.put("api_key", apiKey);
        this.parameters.put("api_action", "avail.nodebalancers");

    }

    /**
     * asString.
     * 
     * @return a {@link java.lang.String} object.
     */
    public String asString() {
        // Values go into the URI as plain text; encoding happens in the RestTemplate when the
        // string is sent.
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, maybeParam.toString());
            }
        }

        final String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {

            final UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
            for (final String key : this.postParameters.keySet()) {
                // This loop calls toString without a null check, so a null form value throws
                // NullPointerException, unlike the asJson loop.
                postParamBuilder.queryParam(key, this.postParameters.get(key).toString());
            }
            final String postParameterString = postParamBuilder.build().toUriString();

            final String result = this.restTemplate.postForObject(uriString, postParameterString, String.class,
                    this.parameters);

            return result;
        } else {
            final String result = this.restTemplate.getForObject(uriString, String.class, this.parameters);

            return result;
        }
    }

    /**
     * asJson.
     * 
     * @return a {@link com.fasterxml.jackson.databind.JsonNode} object.
     */
    public JsonNode asJson() {
        // Each value becomes a placeholder named after its key, e.g. api_action={api_action},
        // filled and encoded from the map at send time.
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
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

            // the placeholder host is only used to build the form body and is stripped again
            final UriComponentsBuilder postParamBuilder = UriComponentsBuilder
                    .fromUriString("http://placeholder.com");
            for (final String key : this.postParameters.keySet()) {
                final Object maybeParam = this.postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            final String postParameterString = postParamBuilder.build().toUriString()
                    .replaceAll("http://placeholder.com\\?", "");

            final HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);

            final JsonNode result = this.restTemplate.postForObject(uriString, entity, JsonNode.class, this.parameters);

            return result;
        } else {
            // Jackson parses the reply into a JsonNode through the RestTemplate's message
            // converters.
            final JsonNode result = this.restTemplate.getForObject(uriString, JsonNode.class, this.parameters);

            return result;
        }
    }

}

/*
 * Sends one linode.boot call for a given Linode to the Linode API and returns the reply as raw
 * text or a parsed JSON tree. The constructor puts the key, LinodeID and action in a parameter
 * map, withConfigId adds an optional ConfigID, and asString or asJson build a new request URI from
 * the map on each call, omitting null values. The map stays live, so the builder can be changed
 * and sent again.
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
 * BootLinodeBuilder class.
 * </p>
 * 
 */
public final class BootLinodeBuilder {

    /**
     * Created with default settings; sends every request of this builder.
     */
    private RestTemplate restTemplate;

    /**
     * Keyed by the names used in the query string; a HashMap, so their order there is not fixed.
     */
    private Map<String, Object> parameters;

    private Map<String, Object> postParameters;

    /**
     * Starts as GET, which sends all values in the query string.
     */
    private HttpMethod methodType = HttpMethod.GET;

    public BootLinodeBuilder(final String apiKey, final Integer linodeId) {
        this.restTemplate = new RestTemplate();
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();

        this.parameters.put("api_key", apiKey);
        // A null linodeId is stored but skipped when the URI is built, so the request then goes
        // out without LinodeID.
        this.parameters.put("LinodeID", linodeId);
        this.parameters.put("api_action", "linode.boot");

    }

    /**
     * asString.
     * 
     * @return a {@link java.lang.String} object.
     */
    public String asString() {
        // The values are written in as plain text; encoding is left to the RestTemplate when this
        // string is sent.
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            if (maybeParam != null) {
                // Example: linodeId 42 with withConfigId(7) adds LinodeID=42 and ConfigID=7 to the
                // query.
                b.queryParam(key, maybeParam.toString());
            }
        }

        final String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {

            final UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
            for (final String key : this.postParameters.keySet()) {
                postParamBuilder.queryParam(key, this.postParameters.get(key).toString());
            }
            final String postParameterString = postParamBuilder.build().toUriString();

            final String result = this.restTemplate.postForObject(uriString, postParameterString, String.class,
                    this.parameters);

            return result;
        } else {
            // The map is passed as URI variables, but the values already sit in the string, so the
            // body is read back as a String.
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
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            if (maybeParam != null) {
                // Each value becomes a placeholder, e.g. LinodeID={LinodeID}, filled and encoded
                // from the map by the RestTemplate.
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
            // Jackson, through the RestTemplate's converters, parses the reply into a JsonNode.
            final JsonNode result = this.restTemplate.getForObject(uriString, JsonNode.class, this.parameters);

            return result;
        }
    }

    // -------------------------------------------------------------------------
    // Optional Parameters
    // -------------------------------------------------------------------------

    /**
     * <p>
     * withConfigId.
     * </p>
     * 
     * @param configId
     *            a {@link java.lang.Integer} object.
     * @return a {@link uk.co.brinovel.linode4j.BootLinodeBuilder} object.
     */
    public BootLinodeBuilder withConfigId(final Integer configId) {
        // A null configId leaves ConfigID out of the next request; calling again replaces the
        // earlier value.
        this.parameters.put("ConfigID", configId);
        return this;
    }

}

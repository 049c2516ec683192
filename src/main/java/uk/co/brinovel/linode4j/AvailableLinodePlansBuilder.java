/*
 * Sends one avail.linodeplans call to the Linode API and returns the reply as raw text or as a
 * parsed JSON tree. The constructor seeds a parameter map with the key and action, withPlanId adds
 * an optional entry, and asString or asJson turn the map into query parameters of a fresh request
 * URI, leaving out entries whose value is null. Each send reads the map as it stands then, so one
 * builder can be changed and sent again.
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
 * AvailableLinodePlansBuilder class.
 * </p>
 * 
 */
public final class AvailableLinodePlansBuilder {

    /**
     * Created with default settings in the constructor and shared by every request this builder
     * sends.
     */
    private RestTemplate restTemplate;

    /**
     * Query parameters keyed by their wire names; being a HashMap, the order they appear in the
     * URI is not fixed.
     */
    private Map<String, Object> parameters;

    private Map<String, Object> postParameters;

    /**
     * Chooses the branch in asString and asJson; it starts as GET, so a request carries every
     * value in its query string.
     */
    private HttpMethod methodType = HttpMethod.GET;

    public AvailableLinodePlansBuilder(final String apiKey) {
        this.restTemplate = new RestTemplate();
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();

        this.parameters.put("api_key", apiKey);
        this.parameters.put("api_action", "avail.linodeplans");

    }

    /**
     * asString.
     * 
     * @return a {@link java.lang.String} object.
     */
    public String asString() {
        // Here the values are written into the URI as plain text and not encoded; the
        // RestTemplate's URI handler encodes the string when it is sent.
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            if (maybeParam != null) {
                // Example: after withPlanId(2) the query holds PlanID=2 beside api_key and
                // api_action, in map order.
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
            // The map is given as URI variables, but the string already carries the values, so the
            // body is simply read back as a String.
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
        // Unlike asString, each value becomes a {name} placeholder, e.g. PlanID={PlanID}, which
        // the RestTemplate fills and encodes from the parameters map.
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
            // The reply body is parsed into a JsonNode by the RestTemplate's Jackson message
            // converter.
            final JsonNode result = this.restTemplate.getForObject(uriString, JsonNode.class, this.parameters);

            return result;
        }
    }

    // -------------------------------------------------------------------------
    // Optional Parameters
    // -------------------------------------------------------------------------

    /**
     * <p>
     * withPlanId.
     * </p>
     * 
     * @param planId
     *            a {@link java.lang.Integer} object.
     * @return a {@link uk.co.brinovel.linode4j.AvailableLinodePlansBuilder} object.
     */
    public AvailableLinodePlansBuilder withPlanId(final Integer planId) {
        // A null planId leaves PlanID out of the next request, since the URI loops skip nulls;
        // calling again replaces the earlier value.
        this.parameters.put("PlanID", planId);
        return this;
    }

}

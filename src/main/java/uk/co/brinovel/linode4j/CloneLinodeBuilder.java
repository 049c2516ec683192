/*
 * Sends one linode.clone call to the Linode API and returns the reply as raw text or a parsed JSON
 * tree. The constructor puts the key, LinodeID, DatacenterID, PlanID and the action in a parameter
 * map; withPaymentTerm adds an optional term. Each call to asString or asJson turns the current
 * map into query parameters of a new URI and leaves out null values, so the builder can be changed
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
 * CloneLinodeBuilder class.
 * </p>
 * 
 */
public final class CloneLinodeBuilder {

    /**
     * Created with default settings in the constructor and used for every request.
     */
    private RestTemplate restTemplate;

    /**
     * The constructor's entries plus any optional ones, keyed by their names in the query string.
     */
    private Map<String, Object> parameters;

    private Map<String, Object> postParameters;

    /**
     * Starts as GET, so each send method takes its GET branch on a fresh builder.
     */
    private HttpMethod methodType = HttpMethod.GET;

    public CloneLinodeBuilder(final String apiKey, final Integer linodeId, final Integer datacenterId,
            final Integer planId) {
        this.restTemplate = new RestTemplate();
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();

        this.parameters.put("api_key", apiKey);
        this.parameters.put("LinodeID", linodeId);
        this.parameters.put("DatacenterID", datacenterId);
        this.parameters.put("PlanID", planId);
        // Any of the three ids may be null; such entries stay in the map but are skipped when the
        // URI is built.
        this.parameters.put("api_action", "linode.clone");

    }

    /**
     * asString.
     * 
     * @return a {@link java.lang.String} object.
     */
    public String asString() {
        // Values go into the URI as plain text; the RestTemplate encodes the string when it sends
        // it.
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            if (maybeParam != null) {
                // Example: LinodeID 10, DatacenterID 3 and PlanID 1 give LinodeID=10,
                // DatacenterID=3 and PlanID=1 in the query, in the order the HashMap yields.
                b.queryParam(key, maybeParam.toString());
            }
        }

        final String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {

            final UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
            for (final String key : this.postParameters.keySet()) {
                // Without a null check, a null form value throws NullPointerException from
                // toString here.
                postParamBuilder.queryParam(key, this.postParameters.get(key).toString());
            }
            final String postParameterString = postParamBuilder.build().toUriString();

            final String result = this.restTemplate.postForObject(uriString, postParameterString, String.class,
                    this.parameters);

            return result;
        } else {
            // The map is passed as URI variables too, but the string already carries the values,
            // so the body is read back as a String.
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
                // Here each value is a {name} placeholder, e.g. PlanID={PlanID}, filled and
                // encoded from the map when the RestTemplate sends.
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
            // The reply body is parsed into a JsonNode by the RestTemplate's Jackson converter.
            final JsonNode result = this.restTemplate.getForObject(uriString, JsonNode.class, this.parameters);

            return result;
        }
    }

    // -------------------------------------------------------------------------
    // Optional Parameters
    // -------------------------------------------------------------------------

    /**
     * <p>
     * withPaymentTerm.
     * </p>
     * 
     * @param paymentTerm
     *            a {@link java.lang.Integer} object.
     * @return a {@link uk.co.brinovel.linode4j.CloneLinodeBuilder} object.
     */
    public CloneLinodeBuilder withPaymentTerm(final Integer paymentTerm) {
        // A null term leaves PaymentTerm out of the request; a later call overwrites the earlier
        // value.
        this.parameters.put("PaymentTerm", paymentTerm);
        return this;
    }

}

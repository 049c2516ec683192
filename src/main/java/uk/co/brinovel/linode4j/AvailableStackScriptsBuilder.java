/*
 * Sends one avail.stackscripts call to the Linode API and returns the reply as raw text or a
 * parsed JSON tree. The constructor puts the key and action in a parameter map and installs a URI
 * handler that encodes each filled-in value in full; three optional setters add distribution and
 * keyword filters. Both asString and asJson write {name} placeholders into the URI and let the
 * RestTemplate fill them from the map, so every value passes through that handler. Null values are
 * left out of the URI, and the map can be changed between sends.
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

/**
 * <p>
 * AvailableStackScriptsBuilder class.
 * </p>
 * 
 */
public final class AvailableStackScriptsBuilder {

    /**
     * Its URI template handler is replaced in the constructor, so it behaves differently from a
     * default RestTemplate.
     */
    private RestTemplate restTemplate;

    /**
     * Query parameters by wire name; HashMap order decides their order in the URI.
     */
    private Map<String, Object> parameters;

    private Map<String, Object> postParameters;

    /**
     * Starts as GET, so a fresh builder takes the GET branch of each send method.
     */
    private HttpMethod methodType = HttpMethod.GET;

    public AvailableStackScriptsBuilder(final String apiKey) {
        this.restTemplate = new RestTemplate();
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
        // Query values are encoded whole, so that a '+' in them arrives as a plus, not a space.
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.TEMPLATE_AND_VALUES);
        // Setting the handler here covers getForObject and postForObject alike, since both expand
        // their URI through it.
        this.restTemplate.setUriTemplateHandler(uriFactory);
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();

        this.parameters.put("api_key", apiKey);
        this.parameters.put("api_action", "avail.stackscripts");

    }

    /**
     * asString.
     * 
     * @return a {@link java.lang.String} object.
     */
    public String asString() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            if (maybeParam != null) {
                // Example: withKeywords("c++") adds keywords={keywords} here, and the handler
                // later sends keywords=c%2B%2B.
                b.queryParam(key, "{" + key + "}");
            }
        }

        // The values are placeholders in this string, filled and encoded from the map given to
        // RestTemplate below.
        final String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {

            final UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
            for (final String key : this.postParameters.keySet()) {
                // No null check here, so a null form value throws NullPointerException from
                // toString.
                postParamBuilder.queryParam(key, this.postParameters.get(key).toString());
            }
            final String postParameterString = postParamBuilder.build().toUriString();

            final String result = this.restTemplate.postForObject(uriString, postParameterString, String.class,
                    this.parameters);

            return result;
        } else {
            // The parameters map supplies every placeholder written above, since each placeholder
            // name matches its map key.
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
                // Same placeholder form as asString, so both methods encode values the same way.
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
            // The reply is parsed into a JsonNode by the RestTemplate's Jackson converter.
            final JsonNode result = this.restTemplate.getForObject(uriString, JsonNode.class, this.parameters);

            return result;
        }
    }

    // -------------------------------------------------------------------------
    // Optional Parameters
    // -------------------------------------------------------------------------

    /**
     * <p>
     * withDistributionId.
     * </p>
     * 
     * @param distributionId
     *            a {@link java.lang.Integer} object.
     * @return a {@link uk.co.brinovel.linode4j.AvailableStackScriptsBuilder} object.
     */
    public AvailableStackScriptsBuilder withDistributionId(final Integer distributionId) {
        // A null argument leaves DistributionID out of the query, since the URI loops skip nulls;
        // a repeat call overwrites the earlier value.
        this.parameters.put("DistributionID", distributionId);
        return this;
    }

    /**
     * <p>
     * withDistributionVendor.
     * </p>
     * 
     * @param distributionVendor
     *            a {@link java.lang.String} object.
     * @return a {@link uk.co.brinovel.linode4j.AvailableStackScriptsBuilder} object.
     */
    public AvailableStackScriptsBuilder withDistributionVendor(final String distributionVendor) {
        // Passed as text and encoded by the handler, so a space in the vendor name is sent as %20.
        this.parameters.put("DistributionVendor", distributionVendor);
        return this;
    }

    /**
     * <p>
     * withKeywords.
     * </p>
     * 
     * @param keywords
     *            a {@link java.lang.String} object.
     * @return a {@link uk.co.brinovel.linode4j.AvailableStackScriptsBuilder} object.
     */
    public AvailableStackScriptsBuilder withKeywords(final String keywords) {
        // Stored under lower-case keywords, the exact name written into the query string.
        this.parameters.put("keywords", keywords);
        return this;
    }

}

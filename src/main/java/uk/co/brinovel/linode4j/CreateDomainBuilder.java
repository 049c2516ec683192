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
 * CreateDomainBuilder class.
 * </p>
 * 
 */
public final class CreateDomainBuilder {

    private RestTemplate restTemplate;

    private Map<String, Object> parameters;

    private Map<String, Object> postParameters;

    private HttpMethod methodType = HttpMethod.GET;

    /**
     * Domain and Type are required only by position. A null value is dropped from the request, not
     * rejected. Map keys double as wire names and template variables, so their mixed casing must
     * be kept.
     */
    public CreateDomainBuilder(final String apiKey, final String domain, final String type) {
        this.restTemplate = new RestTemplate();
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
        // Query values are encoded whole, so that a '+' in them arrives as a plus, not a space.
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.TEMPLATE_AND_VALUES);
        this.restTemplate.setUriTemplateHandler(uriFactory);
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();

        this.parameters.put("api_key", apiKey);
        this.parameters.put("Domain", domain);
        this.parameters.put("Type", type);
        this.parameters.put("api_action", "domain.create");

    }

    /**
     * asString.
     * 
     * @return a {@link java.lang.String} object.
     */
    public String asString() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        // Query order follows HashMap iteration and is not fixed.
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            // A null value leaves its key out, so a with-method given null clears an earlier
            // value.
            if (maybeParam != null) {
                b.queryParam(key, "{" + key + "}");
            }
        }

        // The values are placeholders in this string, filled and encoded from the map passed
        // below.
        final String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {

            final UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
            for (final String key : this.postParameters.keySet()) {
                // A null post parameter throws NullPointerException here, because this loop lacks
                // the null check used elsewhere.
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
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            if (maybeParam != null) {
                // Only "{key}" is written into the URI. RestTemplate substitutes and encodes the
                // value from the same map. For example, Domain "example.org" is templated as
                // "Domain={Domain}" and sent as "Domain=example.org". Template names must equal
                // map keys.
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
            final JsonNode result = this.restTemplate.getForObject(uriString, JsonNode.class, this.parameters);

            return result;
        }
    }

    // -------------------------------------------------------------------------
    // Optional Parameters
    // -------------------------------------------------------------------------

    /**
     * <p>
     * withDescription.
     * </p>
     * 
     * @param description
     *            a {@link java.lang.String} object.
     * @return a {@link uk.co.brinovel.linode4j.CreateDomainBuilder} object.
     */
    public CreateDomainBuilder withDescription(final String description) {
        // Calling this again overwrites the earlier value, and null removes Description from the
        // request.
        this.parameters.put("Description", description);
        return this;
    }

    /**
     * <p>
     * withSoaEmail.
     * </p>
     * 
     * @param soaEmail
     *            a {@link java.lang.String} object.
     * @return a {@link uk.co.brinovel.linode4j.CreateDomainBuilder} object.
     */
    public CreateDomainBuilder withSoaEmail(final String soaEmail) {
        // The key "SOA_Email" is sent exactly as written. Renaming it changes both the query name
        // and the template variable in asJson.
        this.parameters.put("SOA_Email", soaEmail);
        return this;
    }

    /**
     * <p>
     * withRefreshSec.
     * </p>
     * 
     * @param refreshSec
     *            a {@link java.lang.Integer} object.
     * @return a {@link uk.co.brinovel.linode4j.CreateDomainBuilder} object.
     */
    public CreateDomainBuilder withRefreshSec(final Integer refreshSec) {
        // The Integer is sent through toString, so 300 goes out as "Refresh_sec=300". No range is
        // checked here.
        this.parameters.put("Refresh_sec", refreshSec);
        return this;
    }

    /**
     * <p>
     * withRetrySec.
     * </p>
     * 
     * @param retrySec
     *            a {@link java.lang.Integer} object.
     * @return a {@link uk.co.brinovel.linode4j.CreateDomainBuilder} object.
     */
    public CreateDomainBuilder withRetrySec(final Integer retrySec) {
        // As with the other seconds fields, the value is sent unchecked, and null omits it.
        this.parameters.put("Retry_sec", retrySec);
        return this;
    }

    /**
     * <p>
     * withExpireSec.
     * </p>
     * 
     * @param expireSec
     *            a {@link java.lang.Integer} object.
     * @return a {@link uk.co.brinovel.linode4j.CreateDomainBuilder} object.
     */
    public CreateDomainBuilder withExpireSec(final Integer expireSec) {
        // Any Integer, including zero or a negative number, is passed through unchanged.
        this.parameters.put("Expire_sec", expireSec);
        return this;
    }

    /**
     * <p>
     * withTtlSec.
     * </p>
     * 
     * @param ttlSec
     *            a {@link java.lang.Integer} object.
     * @return a {@link uk.co.brinovel.linode4j.CreateDomainBuilder} object.
     */
    public CreateDomainBuilder withTtlSec(final Integer ttlSec) {
        // The value is sent through toString with no check. For example, 3600 becomes
        // "TTL_sec=3600".
        this.parameters.put("TTL_sec", ttlSec);
        return this;
    }

    /**
     * <p>
     * withLpmDisplayGroup.
     * </p>
     * 
     * @param lpmDisplayGroup
     *            a {@link java.lang.String} object.
     * @return a {@link uk.co.brinovel.linode4j.CreateDomainBuilder} object.
     */
    public CreateDomainBuilder withLpmDisplayGroup(final String lpmDisplayGroup) {
        // This key mixes case ("lpm_displayGroup") and must be kept as written, since it is both
        // the query name and the template variable.
        this.parameters.put("lpm_displayGroup", lpmDisplayGroup);
        return this;
    }

    /**
     * <p>
     * withStatus.
     * </p>
     * 
     * @param status
     *            a {@link java.lang.Integer} object.
     * @return a {@link uk.co.brinovel.linode4j.CreateDomainBuilder} object.
     */
    public CreateDomainBuilder withStatus(final Integer status) {
        // The Integer is sent as given, with no check on which values are allowed. Null omits the
        // parameter.
        this.parameters.put("status", status);
        return this;
    }

    /**
     * <p>
     * withMasterIps.
     * </p>
     * 
     * @param masterIps
     *            a {@link java.lang.String} object.
     * @return a {@link uk.co.brinovel.linode4j.CreateDomainBuilder} object.
     */
    public CreateDomainBuilder withMasterIps(final String masterIps) {
        // The string is passed through whole. Any list inside it is not split or validated here.
        this.parameters.put("master_ips", masterIps);
        return this;
    }

    /**
     * <p>
     * withAxfrIps.
     * </p>
     * 
     * @param axfrIps
     *            a {@link java.lang.String} object.
     * @return a {@link uk.co.brinovel.linode4j.CreateDomainBuilder} object.
     */
    public CreateDomainBuilder withAxfrIps(final String axfrIps) {
        // The string is sent as one parameter value. Repeated calls keep the last one, and null
        // removes it.
        this.parameters.put("axfr_ips", axfrIps);
        return this;
    }

}

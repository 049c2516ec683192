/*
 * Sends a linode.disk.update request to the Linode API for the disk ID given to the constructor.
 * Fields live in one map: the with* calls fill it, and asString or asJson read it when called,
 * turning each non-null entry into a query-string placeholder for the RestTemplate to expand and
 * encode. The map keeps its contents after a send, so one builder can issue the same update more
 * than once.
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

public final class UpdateLinodeDiskBuilder {
    private RestTemplate restTemplate;
    private  Map<String, Object> parameters;
    private  Map<String, Object> postParameters;
    /**
     * asString and asJson read this to choose the query-only GET path or the form POST path.
     */
    private HttpMethod methodType = HttpMethod.GET;

    public UpdateLinodeDiskBuilder(final String apiKey, final Integer diskId) {
        this.restTemplate = new RestTemplate();
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
        // Query values are encoded whole, so that a '+' in them arrives as a plus, not a space.
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.TEMPLATE_AND_VALUES);
        // Under TEMPLATE_AND_VALUES the expanded values are encoded strictly, so '&' or '=' in a
        // label becomes %26 or %3D instead of splitting the query.
        this.restTemplate.setUriTemplateHandler(uriFactory);
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();
        this.parameters.put("api_key", apiKey);
        this.parameters.put("DiskID", diskId);
        // A null diskId is not sent, because the send loops skip null values, so the request would
        // then have no DiskID.
        this.parameters.put("api_action", "linode.disk.update");
    }

    /**
     * Sends the update and returns the body exactly as the server wrote it, without parsing.
     */
    public String asString() {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder
                .fromUriString("https://api.linode.com/").path("");
        for (String key: this.parameters.keySet()) {
                Object maybeParam = this.parameters.get(key);
                if (maybeParam != null) {
                    // Example: with LinodeID set to 3, this adds LinodeID={LinodeID}, which
                    // becomes LinodeID=3 when the RestTemplate expands it from parameters.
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
        // Map entries that no placeholder refers to are ignored during expansion; a 4xx or 5xx
        // status throws instead of returning.
        String result = this.restTemplate.getForObject(uriString, String.class, this.parameters);
        return result;

        }
    /**
     * Returns the response parsed into a Jackson JsonNode instead of text; the URL is built the
     * same way as in asString.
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
            // The form content type tells the server to read the body as key=value pairs joined by
            // '&'.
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
        // On the GET path, the null check above is what decides which fields reach the server.
        JsonNode result = this.restTemplate.getForObject(uriString, JsonNode.class, this.parameters);
        return result;
    }
    
    public UpdateLinodeDiskBuilder withLinodeId(final Integer linodeId) {
        this.parameters.put("LinodeID", linodeId);
        return this;
    }
    
    public UpdateLinodeDiskBuilder withLabel(final String label) {
        this.parameters.put("Label", label);
        return this;
    }
    
    /**
     * The key keeps this exact casing, isReadOnly; Boolean.TRUE expands to isReadOnly=true, and
     * null drops the field.
     */
    public UpdateLinodeDiskBuilder withIsReadOnly(final Boolean isReadOnly) {
        this.parameters.put("isReadOnly", isReadOnly);
        return this;
    }
    }

/*
 * Sends a nodebalancer.config.update request for one NodeBalancer config ID to the Linode API. Its
 * many with* setters each store one field in a shared map under the API's own key, and the last
 * value set for a key wins. asString and asJson read the map when called, put a placeholder in the
 * query string for each non-null value, and let the RestTemplate substitute and encode them,
 * returning text or a JsonNode.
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

public final class UpdateNodeBalancerConfigBuilder {
    private RestTemplate restTemplate;
    private  Map<String, Object> parameters;
    /**
     * Holds form fields for the POST branch, kept apart from the query-string parameters; it
     * starts empty.
     */
    private  Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    public UpdateNodeBalancerConfigBuilder(final String apiKey, final Integer configId) {
        this.restTemplate = new RestTemplate();
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
        // Query values are encoded whole, so that a '+' in them arrives as a plus, not a space.
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.TEMPLATE_AND_VALUES);
        // Installing the factory here means every later send from this builder uses the strict
        // value encoding.
        this.restTemplate.setUriTemplateHandler(uriFactory);
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();
        this.parameters.put("api_key", apiKey);
        this.parameters.put("ConfigID", configId);
        this.parameters.put("api_action", "nodebalancer.config.update");
    }

    /**
     * Returns the response as text. Example: withPort(80).withProtocol("https") adds Port={Port}
     * and Protocol={Protocol}, which expand to Port=80 and Protocol=https.
     */
    public String asString() {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder
                .fromUriString("https://api.linode.com/").path("");
        for (String key: this.parameters.keySet()) {
                Object maybeParam = this.parameters.get(key);
                if (maybeParam != null) {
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
        // The parameters map is also the source for the URI variables, so each placeholder name
        // must match its key exactly.
        String result = this.restTemplate.getForObject(uriString, String.class, this.parameters);
        return result;

        }
    /**
     * Sends the same request as asString on the GET path, with the body turned into a JsonNode by
     * the RestTemplate's Jackson converter.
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
            // The body set below is form data, so the server reads it as key=value pairs.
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
        // Each non-null field reaches the server only through this expanded query string.
        JsonNode result = this.restTemplate.getForObject(uriString, JsonNode.class, this.parameters);
        return result;
    }
    
    public UpdateNodeBalancerConfigBuilder withPort(final Integer port) {
        this.parameters.put("Port", port);
        return this;
    }
    
    public UpdateNodeBalancerConfigBuilder withProtocol(final String protocol) {
        this.parameters.put("Protocol", protocol);
        return this;
    }
    
    public UpdateNodeBalancerConfigBuilder withAlgorithm(final String algorithm) {
        this.parameters.put("Algorithm", algorithm);
        return this;
    }
    
    public UpdateNodeBalancerConfigBuilder withStickiness(final String stickiness) {
        this.parameters.put("Stickiness", stickiness);
        return this;
    }
    
    /**
     * Stored under lower-case check, unlike the capitalised keys above; key names are sent exactly
     * as written.
     */
    public UpdateNodeBalancerConfigBuilder withCheck(final String check) {
        this.parameters.put("check", check);
        return this;
    }
    
    public UpdateNodeBalancerConfigBuilder withCheckInterval(final Integer checkInterval) {
        this.parameters.put("check_interval", checkInterval);
        return this;
    }
    
    /**
     * Timeout and attempts are taken as Strings, so the text is sent as given with no check that
     * it is a number.
     */
    public UpdateNodeBalancerConfigBuilder withCheckTimeout(final String checkTimeout) {
        this.parameters.put("check_timeout", checkTimeout);
        return this;
    }
    
    public UpdateNodeBalancerConfigBuilder withCheckAttempts(final String checkAttempts) {
        this.parameters.put("check_attempts", checkAttempts);
        return this;
    }
    
    public UpdateNodeBalancerConfigBuilder withCheckPath(final String checkPath) {
        this.parameters.put("check_path", checkPath);
        return this;
    }
    
    /**
     * The body text is percent-encoded on expansion, so spaces or '&' in it reach the server as a
     * single value.
     */
    public UpdateNodeBalancerConfigBuilder withCheckBody(final String checkBody) {
        this.parameters.put("check_body", checkBody);
        return this;
    }
    
    /**
     * Multi-line text such as a certificate is percent-encoded on expansion, so newlines and '+'
     * stay part of this one query value.
     */
    public UpdateNodeBalancerConfigBuilder withSslCert(final String sslCert) {
        this.parameters.put("ssl_cert", sslCert);
        return this;
    }
    
    /**
     * Like every other field, the key is sent in the query string, so it is part of the request
     * URL.
     */
    public UpdateNodeBalancerConfigBuilder withSslKey(final String sslKey) {
        this.parameters.put("ssl_key", sslKey);
        return this;
    }
    }

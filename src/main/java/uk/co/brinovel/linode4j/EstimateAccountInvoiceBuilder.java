/*
 * Sends one "account.estimateinvoice" call to the Linode API and returns the reply as text or as
 * JSON. The constructor sets the key, the mode and the action. The optional with... methods then
 * add PaymentTerm, PlanID or LinodeID to the same parameters map and return the builder so the
 * calls can be chained. asString and asJson read whatever the map holds at the moment they are
 * called, so options must be set before sending. The request is a GET unless methodType holds
 * POST, which switches to a body built from postParameters.
 */
package uk.co.brinovel.linode4j;

import static org.springframework.http.HttpMethod.POST;
import static org.springframework.web.util.UriComponentsBuilder.fromUriString;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public final class EstimateAccountInvoiceBuilder {

    /**
     * Shared client, created once in the constructor.
     */
    private RestTemplate restTemplate;
    /**
     * All query parameters, the optional ones included. A null value stays as a key but is not
     * sent.
     */
    private Map<String, Object> parameters;
    /**
     * Body fields used only when methodType is POST; empty in the constructor.
     */
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET; //default method

    /**
     * mode is stored as given. A null mode is dropped from the query, as any null value is.
     */
    public EstimateAccountInvoiceBuilder(String apiKey, String mode) {
        restTemplate = new RestTemplate();
        parameters = new HashMap<>();
        postParameters = new HashMap<>();

        parameters.put("api_key", apiKey);
        parameters.put("mode", mode);
        parameters.put("api_action", "account.estimateinvoice");
    }

    /**
     * Converts each non-null value with toString and writes it straight into the URL. Order
     * follows HashMap iteration, so a call with PlanID 2 might produce
     * ?mode=...&PlanID=2&api_key=...&api_action=account.estimateinvoice. The parameters map handed
     * to RestTemplate finds no placeholders here.
     */
    public String asString() {
        final UriComponentsBuilder b = fromUriString("https://api.linode.com/").path("");
        for (final String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, maybeParam.toString());
            }
        }

        final String uriString = b.build().toUriString();

        if (POST.equals(methodType)) {
            // The empty base leaves only the "?k=v" query text, which is sent as the body.
            final UriComponentsBuilder postParamBuilder = fromUriString("").path("");
            for (final String key : postParameters.keySet()) {
                postParamBuilder.queryParam(key, postParameters.get(key).toString());
            }
            final String postParameterString = postParamBuilder.build().toUriString();
            final String result = restTemplate.postForObject(uriString,
                    postParameterString,
                    String.class, parameters);
            return result;
        } else {
            final String result = restTemplate.getForObject(uriString, String.class, parameters);
            return result;
        }
    }

    /**
     * Places a "{key}" placeholder for each non-null entry, optional ones included, and has
     * RestTemplate fill them from parameters with encoding. PaymentTerm 12, for example, goes out
     * as PaymentTerm=12. The response is parsed into a JsonNode.
     */
    public JsonNode asJson() {
        final UriComponentsBuilder b = fromUriString("https://api.linode.com/").path("");
        for (final String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, "{"+key+"}");
            }
        }
        final String uriString = b.build().toUriString();

        if (POST.equals(methodType)) {
            final HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            // The dummy base exists only so the pairs can be rendered. The regex below strips it
            // with its '?', leaving a form body.
            final UriComponentsBuilder postParamBuilder = fromUriString("http://placeholder.com");
            for (final String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            String postParameterString = postParamBuilder.build().toUriString()
                    .replaceAll("http://placeholder.com\\?", "");
            HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);

            final JsonNode result = restTemplate.postForObject(uriString,
                    entity,
                    JsonNode.class, parameters);
            return result;
        } else {
            final JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
            return result;
        }
    }

    /**
     * Calling this again overwrites the earlier term. Passing null keeps the key but leaves
     * PaymentTerm out of the next request.
     */
    public EstimateAccountInvoiceBuilder withPaymentTerm(Integer paymentTerm) {
        parameters.put("PaymentTerm", paymentTerm);
        return this;
    }

    /**
     * Same overwrite and null rules as withPaymentTerm. The value only affects sends made after
     * this call.
     */
    public EstimateAccountInvoiceBuilder withPlanId(Integer planId) {
        parameters.put("PlanID", planId);
        return this;
    }

    /**
     * Stores LinodeID for the estimate. A later call replaces it, and null leaves it unsent.
     */
    public EstimateAccountInvoiceBuilder withLinodeId(Integer linodeId) {
        parameters.put("LinodeID", linodeId);
        return this;
    }

}

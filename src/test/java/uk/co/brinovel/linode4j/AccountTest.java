package uk.co.brinovel.linode4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static uk.co.brinovel.linode4j.StandIn.KEY;
import static uk.co.brinovel.linode4j.StandIn.assertAnswer;

import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The account.* calls. */
@ExtendWith(StandIn.class)
class AccountTest {

    @Test
    void info() {
        AccountInfoBuilder b = new AccountInfoBuilder(KEY);
        assertAnswer("account.info", b.asJson(), b.asString());
    }

    @Test
    void estimatesInvoice() {
        EstimateAccountInvoiceBuilder b = new EstimateAccountInvoiceBuilder(KEY, "linode_new").withPaymentTerm(12)
                .withPlanId(3).withLinodeId(11);
        assertAnswer("account.estimateinvoice", b.asJson(), b.asString(), "mode", "linode_new", "PaymentTerm", 12,
                "PlanID", 3, "LinodeID", 11);
    }

    @Test
    void paysBalance() {
        PayBalanceBuilder b = new PayBalanceBuilder(KEY);
        assertAnswer("account.paybalance", b.asJson(), b.asString());
    }

    /** A card number of 16 digits, more than an Integer holds; it and the key stay out of the URL. */
    @Test
    void updatesCardWithSixteenDigits() throws Exception {
        UpdateAccountCardBuilder b = new UpdateAccountCardBuilder(KEY, 9, 2031, "4111111111111111");
        List<URI> urls = StandIn.sentUrls(b);
        assertAnswer("account.updatecard", b.asJson(), b.asString(), "ccExpMonth", 9, "ccExpYear", 2031,
                "ccNumber", "4111111111111111");
        assertEquals(2, urls.size());
        for (URI url : urls) {
            assertFalse(url.toString().contains("4111111111111111") || url.toString().contains(KEY), url.toString());
        }
    }
}

package uk.co.brinovel.linode4j;

import static uk.co.brinovel.linode4j.StandIn.KEY;
import static uk.co.brinovel.linode4j.StandIn.assertAnswer;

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

    /** A card number of 16 digits, more than an Integer holds. */
    @Test
    void updatesCardWithSixteenDigits() {
        UpdateAccountCardBuilder b = new UpdateAccountCardBuilder(KEY, 9, 2031, "4111111111111111");
        assertAnswer("account.updatecard", b.asJson(), b.asString(), "ccExpMonth", 9, "ccExpYear", 2031,
                "ccNumber", "4111111111111111");
    }
}

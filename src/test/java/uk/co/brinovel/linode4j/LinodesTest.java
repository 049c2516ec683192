package uk.co.brinovel.linode4j;

import static uk.co.brinovel.linode4j.StandIn.KEY;
import static uk.co.brinovel.linode4j.StandIn.assertAnswer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The linode.* calls on whole Linodes, and their jobs. */
@ExtendWith(StandIn.class)
class LinodesTest {

    @Test
    void bootsWithConfig() {
        BootLinodeBuilder b = new BootLinodeBuilder(KEY, 11).withConfigId(12);
        assertAnswer("linode.boot", b.asJson(), b.asString(), "LinodeID", 11, "ConfigID", 12);
    }

    @Test
    void clonesWithPaymentTerm() {
        CloneLinodeBuilder b = new CloneLinodeBuilder(KEY, 11, 2, 3).withPaymentTerm(12);
        assertAnswer("linode.clone", b.asJson(), b.asString(), "LinodeID", 11, "DatacenterID", 2, "PlanID", 3, "PaymentTerm", 12);
    }

    @Test
    void deletesSkippingChecks() {
        DeleteLinodeBuilder b = new DeleteLinodeBuilder(KEY, 11).withSkipChecks(true);
        assertAnswer("linode.delete", b.asJson(), b.asString(), "LinodeID", 11, "skipChecks", true);
    }

    @Test
    void generatesWebConsoleToken() {
        GenerateLinodeWebConsoleTokenBuilder b = new GenerateLinodeWebConsoleTokenBuilder(KEY, 11);
        assertAnswer("linode.webconsoletoken", b.asJson(), b.asString(), "LinodeID", 11);
    }

    @Test
    void listsOneLinode() {
        ListLinodeBuilder b = new ListLinodeBuilder(KEY).withLinodeID(7);
        assertAnswer("linode.list", b.asJson(), b.asString(), "LinodeID", 7);
    }

    @Test
    void listsPendingJobs() {
        ListJobsBuilder b = new ListJobsBuilder(KEY, 11).withJobId(5).withPendingOnly(false);
        assertAnswer("linode.job.list", b.asJson(), b.asString(), "LinodeID", 11, "JobID", 5, "pendingOnly", false);
    }

    @Test
    void mutates() {
        MutateLinodeBuilder b = new MutateLinodeBuilder(KEY, 11);
        assertAnswer("linode.mutate", b.asJson(), b.asString(), "LinodeID", 11);
    }

    @Test
    void rebootsWithConfig() {
        RebootLinodeBuilder b = new RebootLinodeBuilder(KEY, 11).withConfigId(12);
        assertAnswer("linode.reboot", b.asJson(), b.asString(), "LinodeID", 11, "ConfigID", 12);
    }

    @Test
    void resizes() {
        ResizeLinodeBuilder b = new ResizeLinodeBuilder(KEY, 11, 3);
        assertAnswer("linode.resize", b.asJson(), b.asString(), "LinodeID", 11, "PlanID", 3);
    }

    @Test
    void shutsDown() {
        ShutdownLinodeBuilder b = new ShutdownLinodeBuilder(KEY, 11);
        assertAnswer("linode.shutdown", b.asJson(), b.asString(), "LinodeID", 11);
    }
}

package uk.co.brinovel.linode4j;

import static uk.co.brinovel.linode4j.StandIn.KEY;
import static uk.co.brinovel.linode4j.StandIn.assertAnswer;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The linode.disk.* calls. */
@ExtendWith(StandIn.class)
class DisksTest {

    @Test
    void createsFromImage() {
        CreateLinodeDiskFromImageBuilder b = new CreateLinodeDiskFromImageBuilder(KEY, 4, 11)
                .withLabel("data").withSize(2048).withRootPass("pa+ss&w#rd{1}").withRootSSHKey("ssh-rsa AAAAB3+c2E= me@host");
        assertAnswer("linode.disk.createfromimage", b.asJson(), b.asString(), "ImageID", 4, "LinodeID", 11,
                "Label", "data", "size", 2048, "rootPass", "pa+ss&w#rd{1}", "rootSSHKey", "ssh-rsa AAAAB3+c2E= me@host");
    }

    /** The UDF responses are JSON, whose braces asString() once read as a URI template; a plus arrives as one. */
    @Test
    void createsFromStackScriptWithUdfResponsesIntact() throws Exception {
        String udf = "{\"db_password\":\"s3cret+1\"}";
        CreateLinodeDiskFromStackScriptBuilder b = new CreateLinodeDiskFromStackScriptBuilder(KEY, 11, 6,
                new ObjectMapper().readTree(udf), 8, "root", 4096, "pa+ss&w#rd").withRootSSHKey("ssh-rsa AAAA");
        assertAnswer("linode.disk.createfromstackscript", b.asJson(), b.asString(), "LinodeID", 11, "StackScriptID", 6,
                "StackScriptUDFResponses", udf, "DistributionID", 8, "Label", "root", "Size", 4096, "rootPass", "pa+ss&w#rd",
                "rootSSHKey", "ssh-rsa AAAA");
    }

    @Test
    void deletes() {
        DeleteLinodeDiskBuilder b = new DeleteLinodeDiskBuilder(KEY, 11, 21);
        assertAnswer("linode.disk.delete", b.asJson(), b.asString(), "LinodeID", 11, "DiskID", 21);
    }

    @Test
    void duplicates() {
        DuplicateLinodeDiskBuilder b = new DuplicateLinodeDiskBuilder(KEY, 11, 21);
        assertAnswer("linode.disk.duplicate", b.asJson(), b.asString(), "LinodeID", 11, "DiskID", 21);
    }

    @Test
    void listsOneDisk() {
        ListLinodeDiskBuilder b = new ListLinodeDiskBuilder(KEY, 11).withDiskId(21);
        assertAnswer("linode.disk.list", b.asJson(), b.asString(), "LinodeID", 11, "DiskID", 21);
    }

    @Test
    void resizes() {
        ResizeLinodeDiskBuilder b = new ResizeLinodeDiskBuilder(KEY, 11, 21, 8192);
        assertAnswer("linode.disk.resize", b.asJson(), b.asString(), "LinodeID", 11, "DiskID", 21, "size", 8192);
    }

    @Test
    void updates() {
        UpdateLinodeDiskBuilder b = new UpdateLinodeDiskBuilder(KEY, 21).withLinodeId(11).withLabel("swap & {tmp}").withIsReadOnly(true);
        assertAnswer("linode.disk.update", b.asJson(), b.asString(), "DiskID", 21, "LinodeID", 11, "Label", "swap & {tmp}",
                "isReadOnly", true);
    }
}

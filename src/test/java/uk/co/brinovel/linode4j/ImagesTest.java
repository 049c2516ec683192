package uk.co.brinovel.linode4j;

import static uk.co.brinovel.linode4j.StandIn.KEY;
import static uk.co.brinovel.linode4j.StandIn.assertAnswer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The image.* calls. */
@ExtendWith(StandIn.class)
class ImagesTest {

    @Test
    void deletes() {
        DeleteImageBuilder b = new DeleteImageBuilder(KEY, 4);
        assertAnswer("image.delete", b.asJson(), b.asString(), "ImageID", 4);
    }

    @Test
    void listsPending() {
        ListImagesBuilder b = new ListImagesBuilder(KEY).withPending(1).withImageId(4);
        assertAnswer("image.list", b.asJson(), b.asString(), "pending", 1, "ImageID", 4);
    }
}

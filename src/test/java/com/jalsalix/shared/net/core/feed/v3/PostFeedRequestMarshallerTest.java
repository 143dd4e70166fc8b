/*
 * Tests that a post whose image is marked as not made by the user is marshalled with
 * tags.image.user_generated set to false.
 */
package com.jalsalix.shared.net.core.feed.v3;

import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PostFeedRequestMarshallerTest {

    @Test
    public void imageNotMadeByTheUserIsSentAsSuch() throws Exception {
        PostFeedRequestPayload payload = new PostFeedRequestPayload.Builder().setPostText("Ran 5 km")
                .setImageUrl("http://i/run.png").setImageUserGenerated(false).build();
        // Parses the marshalled JSON and takes the first entry of its posts array, the one built
        // above.
        JSONObject post = new JSONObject(PostFeedRequestMarshaller.marshallRequest(payload)).getJSONArray("posts").getJSONObject(0);
        assertFalse(post.getJSONObject("tags").getJSONObject("image").getBoolean("user_generated"));
    }
}

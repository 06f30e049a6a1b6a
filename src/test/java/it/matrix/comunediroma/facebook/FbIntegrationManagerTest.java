/*
 * Checks that FbIntegrationManager shows an "Errore" toast for any Facebook post answer that is
 * neither a success nor a duplicate. The shared singleton gets a live Robolectric activity as its
 * context before any toast can be shown.
 */
package it.matrix.comunediroma.facebook;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FbIntegrationManagerTest {

	private final FbIntegrationManager manager = FbIntegrationManager.getInstance();

	/** Posted and duplicate answers go through SharingTest; every other answer is "Errore". */
	@Test
	public void anyOtherAnswerIsAnError() {
		manager.setContext(Robolectric.buildActivity(Activity.class).setup().get());

		assertEquals("Errore", toastFor("{\"error\":{\"message\":\"no session\",\"type\":\"OAuthException\",\"code\":2500}}"));
		assertEquals("Errore", toastFor("{\"error\":{\"message\":\"no code\"}}"));
		assertEquals("Errore", toastFor("Error"));
	}

	/**
	 * Clears the recorded toasts first, so the returned text comes only from this answer and never
	 * from an earlier call.
	 */
	private String toastFor(String answer) {
		ShadowToast.reset();
		manager.notifyPostResult(answer);
		return ShadowToast.getTextOfLatestToast();
	}
}

// Stand-in for the Play in-app billing v3 helper's IabResult (not served): a response code.
package mp3.musicplayer.audioplayer.mp3player.mp3songs.billing;

public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}

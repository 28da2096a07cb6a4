/*
 * Click listener that finds the person with the stored id in the socket client's people list at
 * click time and calls click() on the first match. If no one matches, nothing happens.
 */
package app.ui;

import android.view.View;

import net.quarerio.MainActivity;
import net.quarerio.data.People;

public final class PeopleClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int personId;

    public PeopleClickListener(MainActivity activity, int personId) {
        this.activity = activity;
        this.personId = personId;
    }

    @Override
    public final void onClick(View v) {

        for (People p : activity.socketClient.peoples.list) {
            if (p.id == personId) {
                p.click();
                break;
            }
        }
    }
}

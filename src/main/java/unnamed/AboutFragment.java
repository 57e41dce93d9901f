/*
 * Inflates the about layout and fills its four text rows from the MyApplication singleton and its
 * MyData. The values are read only when the view is created, so the page shows them as they stood
 * then until the view is built again.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.goodsrv.android.norroro.R;
import com.norroro.android.MyApplication;
import com.norroro.android.MyData;

/** The TV home screen's about page: app name and version, and the signed-in user's name, plan and expiry. */
public final class AboutFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager attaches the returned view itself.
    View root = inflater.inflate(R.layout.tv_fragment_about, container, false);
    MyApplication app = MyApplication.Companion.getInstance();
    // The user name, plan and expiry text come from this stored data, not from a network call.
    MyData myData = app.getMyData();
    ((TextView) root.findViewById(R.id.about_app_version)).setText(
        app.getAppName() + " " + getString(R.string.app_version_format, app.getAppVersionName()));
    ((TextView) root.findViewById(R.id.about_username)).setText(getString(R.string.username) + ": " + myData.getUsername());
    ((TextView) root.findViewById(R.id.about_plan)).setText(getString(R.string.plan) + ": " + myData.getPlan());
    ((TextView) root.findViewById(R.id.about_expiration)).setText(getString(R.string.expiration) + ": " + myData.getExpiredAtString());
    return root;
  }
}

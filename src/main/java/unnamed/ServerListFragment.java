/*
 * Builds the TV home screen's server list from MyData's servers and, on a pick, records the
 * selection in MyData before starting the server screen. The adapter is backed by the list MyData
 * returns when the view is created. The chosen Server also travels in the intent as the
 * "my_server" extra.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.goodsrv.android.norroro.R;
import com.norroro.android.MyApplication;
import com.norroro.android.MyData;
import com.norroro.android.model.Server;
import com.norroro.android.tv.ServerActivity;

/**
 * The TV home screen's server list: each of MyData's servers with its flag, name and description.
 * A pick selects the server and opens the server screen with it.
 */
public final class ServerListFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.tv_fragment_server_list, container, false);
    ListView list = root.findViewById(R.id.server_list);
    MyData myData = MyApplication.Companion.getInstance().getMyData();
    list.setAdapter(new ArrayAdapter<Server>(requireContext(), R.layout.tv_server_item, myData.getServers()) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and all three of its fields are set again below, so
        // nothing from its previous server stays on screen.
        View item = convertView != null ? convertView : inflater.inflate(R.layout.tv_server_item, parent, false);
        // The flag is looked up by name among this package's drawables, so a server's flag name
        // must match a drawable resource.
        Server server = getItem(position);
        ((ImageView) item.findViewById(R.id.server_item_flag)).setImageResource(
            getResources().getIdentifier(server.getFlagName(), "drawable", requireContext().getPackageName()));
        ((TextView) item.findViewById(R.id.server_item_name)).setText(server.getName());
        ((TextView) item.findViewById(R.id.server_item_desc)).setText(server.getDesc());
        return item;
      }
    });
    list.setOnItemClickListener((parent, view, position, id) -> {
      Server server = (Server) parent.getItemAtPosition(position);
      // The uid is stored as the selection first, and then the Server object itself is passed to
      // the server screen.
      myData.selectServer(server.getUid());
      startActivity(new Intent(requireContext(), ServerActivity.class).putExtra("my_server", server));
    });
    return root;
  }
}

/*
 * Lists players from the service's getPlayerList call and opens UserHomeActivity_ for the player
 * that is tapped. onCreate builds the toolbar and the ListView, attaches a PlayerAdapter that
 * reads the players field directly, then makes a single request, with no paging. A "100" retCode
 * with a non-null result replaces the list contents, other codes show the server's message, and
 * network failures are only logged.
 */
package com.lordenix.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.models.SearchUserOrCircleEntity;
import com.lordenix.android.models.response.FamousPlayerListsResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 玩家CP (tool 101): the players of /player/list; picking one opens that player's home page.
 */
public class UserSelectActivity extends BaseActivity {

    /**
     * The adapter and the click listener both read this one list; being final, it is the same
     * object for the whole life of the screen.
     */
    private final List<SearchUserOrCircleEntity> players = new ArrayList<>();
    private PlayerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_select);

        Toolbar toolbar = (Toolbar) findViewById(R.id.user_select_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.user_select_listview);
        adapter = new PlayerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UserSelectActivity.this, UserHomeActivity_.class);
                // The tapped position indexes players directly, which holds because the ListView
                // has no header rows and getItemId is the position.
                intent.putExtra("queryMemberId", players.get(position).getID());
                startActivity(intent);
            }
        });
        getPlayerList();
    }

    private void getPlayerList() {
        // Offline no request is made, so the list stays empty until the screen is opened again.
        if (!DeviceUtils.CheckNetwork(this)) {
            ToastUtil.show(this, R.string.error_msg);
            return;
        }
        // The first argument is fixed at -1 and the call is made once, so only what this one
        // response returns is shown.
        RetrofitFactory.getService(this).getPlayerList(-1, new Callback<FamousPlayerListsResponse>() {
            @Override
            public void success(FamousPlayerListsResponse playerListsResponse, Response response) {
                if ("100".equals(playerListsResponse.getRetCode()) && playerListsResponse.getResult() != null) {
                    // Clearing before adding means a repeated load replaces the rows instead of
                    // duplicating them.
                    players.clear();
                    players.addAll(playerListsResponse.getResult());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(UserSelectActivity.this, playerListsResponse.getRetMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                L.d("getPlayerList failed: " + error.getMessage());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PlayerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return players.size();
        }

        @Override
        public SearchUserOrCircleEntity getItem(int position) {
            return players.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the ListView has none to recycle; recycled rows are
            // fully rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(UserSelectActivity.this).inflate(R.layout.item_user_select, parent, false);
            }
            SearchUserOrCircleEntity player = getItem(position);
            SimpleDraweeView avatar = (SimpleDraweeView) convertView.findViewById(R.id.player_avatar);
            // An empty header url clears the image, so a recycled row does not keep the previous
            // player's avatar.
            if (!StringUtils.isEmpty(player.getHeaderUrl())) {
                // The stored header value goes through StringUtils.getPicHttpUrl before it is
                // parsed into a Uri.
                avatar.setImageURI(Uri.parse(StringUtils.getPicHttpUrl(player.getHeaderUrl())));
            } else {
                avatar.setImageURI((Uri) null);
            }
            ((TextView) convertView.findViewById(R.id.player_name)).setText(player.getName());
            return convertView;
        }
    }
}

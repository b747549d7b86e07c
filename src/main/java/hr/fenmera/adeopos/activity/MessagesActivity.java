/*
 * Builds the list from the message manager with a filter that leaves out deleted messages, and
 * rebuilds it after a message is marked read so its title loses the bold. Opening a message shows
 * it in a dialog. Only opening an unread message writes isRead, refreshes the list and posts
 * MessagesUpdatedEvent on the default EventBus.
 */
package hr.fenmera.adeopos.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.MessagesUpdatedEvent;
import hr.fenmera.adeoposlib.dao.generated.Message;
import hr.fenmera.adeoposlib.repository.filter.MessageFilter;
import hr.fenmera.adeoposlib.util.DateTimeUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Messages from the back office (not deleted ones), unread in bold. A tap shows the message and
 * marks it read, which updates the message bell of the menus.
 */
public class MessagesActivity extends CommonListActivity {

    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        if (restartApplication) return;

        View view = LayoutInflater.from(this).inflate(R.layout.common_list_activity_layout, null);
        listView = view.findViewById(R.id.list_view);
        listView.setOnItemClickListener((parent, v, position, id) -> showMessage((Message) parent.getItemAtPosition(position)));
        addToContentFrame(view);
        // Loaded once here; later reloads come only from marking a message read.
        showMessages();
    }

    private void showMessages() {
        listView.setAdapter(new MessageAdapter(this, getMessageManager().find(new MessageFilter().setIsDeleted(false))));
    }

    private void showMessage(Message message) {
        new AlertDialog.Builder(this)
                .setTitle(message.getTitle())
                .setMessage(message.getMessage())
                .setPositiveButton(R.string.ok, null)
                .show();
        // A null read flag counts as unread, as it does in the adapter.
        if (message.getIsRead() == null || !message.getIsRead()) {
            message.setIsRead(true);
            // Written through the DAO before the list is reloaded, so the new query already sees
            // the flag.
            getApp().getDaoSession().getMessageDao().update(message);
            showMessages();
            // Posted after the save, so subscribers such as the menu bell read the updated state.
            EventBus.getDefault().post(new MessagesUpdatedEvent());
        }
    }

    private static class MessageAdapter extends ArrayAdapter<Message> {

        MessageAdapter(Context context, List<Message> messages) {
            super(context, R.layout.message_list_item, messages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused; otherwise one is inflated without attaching it to the
            // parent.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.message_list_item, parent, false);
            Message message = getItem(position);
            TextView title = view.findViewById(R.id.message_title);
            title.setText(message.getTitle());
            title.setTypeface(null, message.getIsRead() != null && message.getIsRead() ? Typeface.NORMAL : Typeface.BOLD);
            ((TextView) view.findViewById(R.id.message_date)).setText(DateTimeUtil.getLocalizedDateTime(message.getDateTime(), ""));
            return view;
        }
    }
}

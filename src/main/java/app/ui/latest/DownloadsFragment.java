/*
 * Lists the files of the app's folder under external Download and opens one on tap. files and the
 * adapter's names are kept parallel. loadFiles rebuilds both in the same sorted order, so a row's
 * position indexes the File that openFile receives.
 */
package app.ui.latest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltara.malayalamvs.R;
import com.soltara.malayalamvs.activity.VideoViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.AppPrefs;

/**
 * The "My Downloads" tab: the files in the download folder, read again on every resume. A tap
 * opens the file in VideoViewActivity.
 */
public final class DownloadsFragment extends Fragment {

    private ListView listView;
    private ArrayAdapter<String> adapter;
    private final List<File> files = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloads, container, false);
        listView = view.findViewById(R.id.listDownloads);
        TextView emptyView = view.findViewById(R.id.txtEmpty);
        // The adapter starts with no rows; loadFiles fills them on resume.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // The empty view shows whenever the adapter has no rows, including when the folder does
        // not exist.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener((parent, row, position, id) -> openFile(files.get(position)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFiles();
    }

    private void loadFiles() {
        files.clear();
        // The path is external storage, then Download/, then AppPrefs.folderName(), for example
        // Download/MalayalamStatus.
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/" + AppPrefs.INSTANCE.folderName());
        File[] found = folder.listFiles();
        // listFiles gives null when the folder is missing or unreadable; the list then stays
        // empty.
        if (found != null) {
            // File compares by path, so rows come in name order within the folder. Subfolders are
            // left out below.
            Arrays.sort(found);
            for (File file : found) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        adapter.clear();
        for (File file : files) {
            adapter.add(file.getName());
        }
        adapter.notifyDataSetChanged();
    }

    private void openFile(File file) {
        // getContext is null once the fragment is detached, and the tap is then dropped.
        if (getContext() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), VideoViewActivity.class);
        intent.putExtra("name", file.getName());
        // The absolute path goes in the url extra, so VideoViewActivity receives a local path here
        // rather than a web address.
        intent.putExtra("url", file.getAbsolutePath());
        startActivity(intent);
    }
}

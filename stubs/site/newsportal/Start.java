// Starts the app as Android would, in Robolectric (its host here), against the stand-in news
// site, lets the home feed load and prints what the home screen lists. Not a test: it asserts
// nothing. Run it with the README's start command.
package newsportal;

import android.os.Looper;
import android.text.Html;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melromex.android.R;
import com.melromex.android.ui.AdapterItem;
import com.melromex.android.ui.MainActivity;
import com.melromex.android.ui.PostsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void homeScreen() throws Exception {
        NewsSite.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.fragment_main_recycler);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.fragment_main_swipe_refresh);
        long end = System.currentTimeMillis() + 30000;
        while ((refresh.isRefreshing() || recycler.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Home screen:");
        for (AdapterItem item : ((PostsAdapter) recycler.getAdapter()).getItems()) {
            if (item.getCategory() != null) {
                System.out.println("== " + item.getCategory().getName() + " ==");
            }
            if (item.getPost() != null) {
                System.out.println("   " + Html.fromHtml(item.getPost().getTitle().getRendered()));
            }
            if (item.getPost2() != null) {
                System.out.println("   " + Html.fromHtml(item.getPost2().getTitle().getRendered()));
            }
        }
    }
}

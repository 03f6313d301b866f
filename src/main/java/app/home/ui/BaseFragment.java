/*
 * Holds the page's root view and the shared Logger for subclasses. lazyLoad is empty here, so a
 * subclass that does not override it loads nothing when it becomes visible or refreshes. When the
 * view is destroyed, the fragment leaves the default EventBus if it had joined it, so subclasses
 * may register whenever they need to and never unregister themselves.
 */
package app.home.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanvelor.model.FinishEvent;
import com.lanvelor.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the home pages: lazyLoad runs when the page becomes visible, and on refresh.
 */
public class BaseFragment extends Fragment {

    protected View rootView;
    protected Logger logger = Logger.getInstance();

    protected void lazyLoad() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    public void refresh() {
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Does nothing: it gives subclasses that register with EventBus the subscriber method EventBus
     * requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishEvent event) {
    }
}

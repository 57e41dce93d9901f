package unnamed;

import com.norroro.android.tv.NoticeDetailActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import steins.matrix.blatt.TunnelInstance;

/**
 * Selector 11: the body of TunnelInstance's shutdown thread, which stops the leaf. Selector 6: the
 * notice detail screen's refresh, which shows its notice again as a later (not first) load.
 */
public final class ShutdownTask implements Function0<Unit> {
    private final int selector;
    private final Object target;

    public ShutdownTask(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public Unit invoke() {
        if (selector == 6) {
            NoticeDetailActivity activity = (NoticeDetailActivity) target;
            activity.showNotice(activity.getMyApplication().getNoticeManager().getNotice(activity.noticeUid), false);
            return Unit.INSTANCE;
        }
        return TunnelInstance.stopLeafInBackground((TunnelInstance) target);
    }
}

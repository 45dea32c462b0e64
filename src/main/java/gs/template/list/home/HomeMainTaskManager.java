/*
 * Reports home-page statistics events through HiidoSDK on a dedicated background thread, sending
 * each event key once for as long as it stays in the caller's latest set. Each map is posted as a
 * message, and the handler filters out keys it already sent, reports the new ones, then forgets
 * keys missing from that map. All messages run on one looper, so the sent map and the pending
 * queue are only touched there and need no locking. clear posts a message that empties both,
 * handled after any reports posted earlier.
 */
package gs.template.list.home;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.yy.hiidostatis.api.HiidoSDK;

import gs.template.edit.videoeditor.pojo.ReportInfo;
import gs.template.list.home.cache.LazySingleton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class HomeMainTaskManager {

    /**
     * The manager is built on the first getInstance call, and building it starts the background
     * thread.
     */
    private static LazySingleton<HomeMainTaskManager, Void> instance = new LazySingleton<HomeMainTaskManager, Void>() {

        @Override
        protected HomeMainTaskManager create(Void para) {
            return newManager(para);
        }

        protected HomeMainTaskManager newManager(Void para) {
            return new HomeMainTaskManager();
        }
    };

    private HomeMainTaskManager() {
        // The field initializer has already created backgroundThread before this body runs;
        // getLooper waits for the started thread's looper, so the handler is bound to that thread.
        backgroundThread.start();
        handler = new ReportHandler(backgroundThread.getLooper(), 2);
    }

    private static class ReportHandler extends Handler {
        private int batchSize;
        private HashMap<String, ReportInfo> sentEvents = new HashMap<>();
        private LinkedList<ReportInfo> pendingEvents = new LinkedList<>();

        ReportHandler(Looper looper, int batchSize) {
            super(looper);
            this.batchSize = batchSize;
        }

        /**
         * The map itself is handed over, not copied, and is read later on the background thread,
         * so the caller should not change it afterwards.
         */
        public void postReports(HashMap<String, ReportInfo> report) {
            Message message = obtainMessage(1);
            message.obj = report;
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    processReports((HashMap<String, ReportInfo>) msg.obj);
                    break;
                case 2:
                    clearCaches();
                    break;
                default:
                    break;
            }
        }

        private void clearCaches() {
            if (sentEvents != null) {
                sentEvents.clear();
            }
            if (pendingEvents != null) {
                pendingEvents.clear();
            }
        }

        /**
         * Example: a call with keys a and b reports a and b; a next call with b and c skips b,
         * reports c, then drops a, so a would be reported again if it came back.
         */
        private void processReports(HashMap<String, ReportInfo> reports) {
            if (reports == null || reports.isEmpty()) {
                return;
            }
            long lastThread = -1;
            for (Map.Entry<String, ReportInfo> entry : reports.entrySet()) {
                if (lastThread == -1) {
                    lastThread = entry.getValue().getTimestamp();
                }
                //sentEvents已发送过的事件取出过滤
                if (sentEvents.containsKey(entry.getKey())) {
                    continue;
                }
                // Each new event is queued and the queue is flushed at once; one item goes in and
                // up to batchSize come out, so the queue is empty after each flush.
                sentEvents.put(entry.getKey(), entry.getValue());
                enqueue(entry.getValue());
                flushPending();
            }
            //sentEvents有的，reports没有，移除
            Iterator<Map.Entry<String, ReportInfo>> iterator = sentEvents.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ReportInfo> next = iterator.next();
                if (reports.containsKey(next.getKey())) {
                    continue;
                }
                iterator.remove();
            }
        }


        private void flushPending() {
            // Reports at most batchSize queued events, oldest first, so a larger backlog would
            // drain over several flushes.
            int size = pendingEvents.size();
            int flushCnt = Math.min(batchSize, size);
            for (int i = 0; i < flushCnt; i++) {
                ReportInfo info = pendingEvents.poll();
                reportEvent(info);
            }
        }

        private void enqueue(ReportInfo info) {
            pendingEvents.offer(info);
        }

        private void reportEvent(ReportInfo info) {
            if (info != null) {
                HiidoSDK.instance().reportTimesEvent(
                        info.getUid(),
                        info.getEid(),
                        info.getSource(),
                        info.getProperty());
            }
        }

        /**
         * Posts message 2, so the caches are emptied on the background thread after any reports
         * already posted.
         */
        public void clear() {
            sendMessage(obtainMessage(2));
        }
    }

    public static HomeMainTaskManager getInstance() {
        return instance.get(null);
    }

    private HandlerThread backgroundThread = new HandlerThread("home_main_back_thread", 10);
    private ReportHandler handler;

    public void reportEvents(HashMap<String, ReportInfo> reportInfoHashMap) {
        handler.postReports(reportInfoHashMap);
    }

    public void clear() {
        handler.clear();
    }

}

/*
 * Keeps a history of visitor accounts as one list stored in PrefsStore under
 * Constants.historyAccountKey. Each method reads the whole list, changes it in memory and writes
 * the whole list back, so calls are not atomic with each other. Entries are matched only by
 * account.
 */
package com.brimerex.haogames.sdk.provider;

import android.text.TextUtils;

import com.brimerex.haogames.sdk.bean.VisitorBean;
import com.brimerex.haogames.sdk.core.PrefsStore;
import com.brimerex.haogames.sdk.utils.Constants;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VisitorProvider {
    public static List<VisitorBean> getVisitors() {
        return PrefsStore.getInstance().getList(Constants.historyAccountKey, VisitorBean[].class);
    }

    public static void saveVisitor(VisitorBean visitor) {
        List<VisitorBean> visitors = PrefsStore.getInstance().getList(Constants.historyAccountKey, VisitorBean[].class);

        boolean visitorExists = false;
        for (VisitorBean v : visitors) {
            // TextUtils.equals treats two null accounts as equal, so a null account matches an
            // existing null-account entry.
            if (TextUtils.equals(v.account, visitor.account)) {
                visitorExists = true;
                // An existing entry keeps its other fields; only salt and timestamp are refreshed,
                // so it moves to the front after sorting.
                v.salt = visitor.salt;
                v.timestamp = System.currentTimeMillis();
                break;
            }
        }

        if (!visitorExists) {
            visitors.add(visitor);
        }

        // Sorting before the write keeps the stored list newest first.
        sortByTimestamp(visitors);
        PrefsStore.getInstance().putObject(Constants.historyAccountKey, visitors);
    }

    public static void removeVisitorByAccount(String account) {
        List<VisitorBean> visitors = PrefsStore.getInstance().getList(Constants.historyAccountKey, VisitorBean[].class);
        for (VisitorBean v : visitors) {
            if (TextUtils.equals(account, v.account)) {
                // Breaking right after remove stops the for-each from advancing its iterator over
                // the changed list, which would throw ConcurrentModificationException.
                visitors.remove(v);
                break;
            }
        }

        PrefsStore.getInstance().putObject(Constants.historyAccountKey, visitors);
    }

    private static void sortByTimestamp(List<VisitorBean> visitors) {
        Collections.sort(visitors, new Comparator<VisitorBean>() {
            @Override
            public int compare(VisitorBean o1, VisitorBean o2) {
                // Orders by descending timestamp: o1 at 2000 and o2 at 1000 give diff 1000, so the
                // method returns -1 and o1 sorts first.
                long diff = o1.timestamp - o2.timestamp;
                if (diff > 0) {
                    return -1;
                } else if (diff < 0) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Same removal as removeVisitorByAccount, with the account taken from the given bean.
     */
    public static void removeVisitor(VisitorBean visitor) {
        List<VisitorBean> visitors = PrefsStore.getInstance().getList(Constants.historyAccountKey, VisitorBean[].class);
        for (VisitorBean v : visitors) {
            if (TextUtils.equals(visitor.account, v.account)) {
                visitors.remove(v);
                break;
            }
        }
        PrefsStore.getInstance().putObject(Constants.historyAccountKey, visitors);
    }
}

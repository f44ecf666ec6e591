/*
 * Keeps this manager's set of subscribed topics and relays subscribe and unsubscribe requests to
 * the socket manager shared through AC, but only when the set actually changes and the socket is
 * connected. The constructor registers it as a connection listener, so onLogin sends every stored
 * topic again, which covers topics added while offline.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.Topic;
import com.bradalin.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jetty.util.ConcurrentHashSet;

class ACAbsDataManager implements ACSocketManager.ConnectionListener {

    private static final String TAG = "ACAbsDataManager";
    /**
     * Topics stay here across disconnects so that onLogin can send all of them again.
     */
    private Set<Topic> mTopics = new ConcurrentHashSet<Topic>();

    public ACAbsDataManager() {
        AC.sSocketManager.addConnectionListener(this);
    }

    public void subscribe(Topic topic, VoidCallback callback) {
        LogUtil.d(TAG,"subscribe: " + topic);
        // A topic already in the set sends no new request, and neither does a disconnected socket;
        // in both cases the callback is not invoked.
        boolean contains = mTopics.contains(topic);
        mTopics.add(topic);
        AC.sSocketManager.tryConnect();
        if (!contains && AC.sSocketManager.isConnected()) {
            subscribeInternal(topic, callback);
        }
    }

    private void subscribeInternal(Topic topic, VoidCallback callback) {
        AC.sSocketManager.subscribe(topic, callback);
    }

    public void unSubscribe(Topic topic, VoidCallback callback) {
        LogUtil.d(TAG,"unSubscribe: " + topic);
        boolean contains = mTopics.contains(topic);
        mTopics.remove(topic);
        if (contains && AC.sSocketManager.isConnected()) {
            AC.sSocketManager.unSubscribe(topic, callback);
        }
    }

    public void unSubscribeAll() {
        unSubscribeAllType(null);
    }

    protected void unSubscribeAllType(String type) {
        LogUtil.d(TAG,"unSubscribeAllType " + type);
        // Matches are collected first and removed in a second pass, so the set is not changed
        // while the first loop reads it.
        HashSet<Topic> todoList = new HashSet<Topic>();
        if (type != null) {
            for(Topic topic : mTopics) {
                if (type.equals(topic.getType())) {
                    todoList.add(topic);
                }
            }
            for (Topic topic : todoList) {
                mTopics.remove(topic);
            }
        } else {
            todoList.addAll(mTopics);
            mTopics.clear();
        }

        for (Topic topic : todoList) {
            // Local removal has already happened; remote unsubscribes stop at the first check that
            // finds the socket disconnected.
            if (!AC.sSocketManager.isConnected()) {
                break;
            } else {
                AC.sSocketManager.unSubscribe(topic, null);
            }
        }
    }

    @Override
    public void onLogin() {
        for (Topic topic : mTopics) {
            // Results are ignored.
            subscribeInternal(topic, new VoidCallback() {
                @Override
                public void success() {
                }

                @Override
                public void error(ACException exception) {
                }
            });
        }
    }
}

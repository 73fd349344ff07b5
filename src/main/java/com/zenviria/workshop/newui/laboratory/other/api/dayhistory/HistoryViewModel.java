/*
 * Holds the state of the today-in-history screen as LiveData. loadTodayEvents fills loading,
 * events and error for the list, and loadEventDetail fills the three detail fields for the opened
 * entry. Both load through FunApiClient, whose callbacks run on the main thread, as setValue
 * requires.
 */
package com.zenviria.workshop.newui.laboratory.other.api.dayhistory;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenviria.workshop.newui.laboratory.other.api.FunApiClient;
import com.zenviria.workshop.newui.laboratory.other.api.historyday.EventItemDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 今天的事件列表，和点开的那一条的详情（DialogUtils.showThisDayDetail 观察后三项）。 */
public class HistoryViewModel extends ViewModel {

    /**
     * loading goes true at the start of each list load and false on either outcome.
     */
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public final MutableLiveData<List<EventItemDetail>> events = new MutableLiveData<>();
    public final MutableLiveData<String> error = new MutableLiveData<>();

    public final MutableLiveData<Boolean> loadingEventItemDetail = new MutableLiveData<>();
    public final MutableLiveData<EventItemDetail> eventsEventItemDetail = new MutableLiveData<>();
    public final MutableLiveData<String> errorEventItemDetail = new MutableLiveData<>();

    public void loadTodayEvents() {
        loading.setValue(true);
        FunApiClient.get("/api/fun/history/today", new FunApiClient.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                List<EventItemDetail> list = new ArrayList<>();
                // Anything other than an array yields an empty list, which the screen shows as the
                // empty message.
                if (data instanceof JSONArray) {
                    JSONArray array = (JSONArray) data;
                    for (int i = 0; i < array.length(); i++) {
                        list.add(EventItemDetail.fromJson(array.optJSONObject(i)));
                    }
                }
                loading.setValue(false);
                events.setValue(list);
            }

            @Override
            public void onError(String message) {
                loading.setValue(false);
                error.setValue(message);
            }
        });
    }

    public void loadEventDetail(int id) {
        // 清掉上一次的错误和详情，免得新打开的详情框又显示上一条的内容
        errorEventItemDetail.setValue(null);
        eventsEventItemDetail.setValue(null);
        loadingEventItemDetail.setValue(true);
        FunApiClient.get("/api/fun/history/detail", new FunApiClient.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // A success whose data is not an object ends loading and leaves the detail null.
                loadingEventItemDetail.setValue(false);
                if (data instanceof JSONObject) {
                    eventsEventItemDetail.setValue(EventItemDetail.fromJson((JSONObject) data));
                }
            }

            @Override
            public void onError(String message) {
                loadingEventItemDetail.setValue(false);
                errorEventItemDetail.setValue(message);
            }
        }, "id", String.valueOf(id));
    }
}

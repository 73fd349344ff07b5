/*
 * Stand-in for the app's own backend server (network/*ApiClient, futureletter/AnniversaryApiClient),
 * which cannot be had: in memory, on loopback. See BackendServer for how to start it.
 */
package com.zenviria.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's /api/anniversaries (futureletter/AnniversaryApiClient): each signed-in
 * user's anniversaries, kept in memory as the JSON the app sent, with an id the server assigns.
 */
class Anniversaries {

    private final Accounts accounts;
    private final Map<Long, JsonObject> items = new LinkedHashMap<>();
    private final Map<Long, Long> owners = new LinkedHashMap<>();
    private long nextId = 1;

    Anniversaries(Accounts accounts) {
        this.accounts = accounts;
    }

    void register(BackendServer server) {
        server.route("GET", "/api/anniversaries", this::list);
        server.route("POST", "/api/anniversaries", this::create);
        server.route("GET", "/api/anniversaries/{id}", c -> BackendServer.ok(find(c)));
        server.route("PUT", "/api/anniversaries/{id}", this::update);
        server.route("DELETE", "/api/anniversaries/{id}", c -> {
            long id = find(c).get("id").getAsLong();
            items.remove(id);
            owners.remove(id);
            return BackendServer.ok(null);
        });
    }

    private String list(BackendServer.Call c) {
        long userId = accounts.user(c).userId;
        String type = c.query("type");
        List<JsonObject> mine = new ArrayList<>();
        for (Map.Entry<Long, JsonObject> e : items.entrySet()) {
            JsonObject a = e.getValue();
            boolean typeOk = type == null || type.isEmpty()
                    || (a.has("type") && type.equals(a.get("type").getAsString()));
            if (owners.get(e.getKey()) == userId && typeOk) {
                mine.add(a);
            }
        }
        return BackendServer.ok(mine);
    }

    private String create(BackendServer.Call c) {
        long userId = accounts.user(c).userId;
        JsonObject a = c.json();
        if (!a.has("title") || !a.has("targetDate")) {
            throw new BackendServer.Failure(400, "标题和日期不能为空");
        }
        long id = nextId++;
        a.addProperty("id", id);
        items.put(id, a);
        owners.put(id, userId);
        return BackendServer.ok(a);
    }

    private String update(BackendServer.Call c) {
        long id = find(c).get("id").getAsLong();
        JsonObject a = c.json();
        a.addProperty("id", id);
        items.put(id, a);
        return BackendServer.ok(a);
    }

    /** The caller's anniversary named by the path's {id}. */
    private JsonObject find(BackendServer.Call c) {
        long userId = accounts.user(c).userId;
        long id;
        try {
            id = Long.parseLong(c.param("id"));
        } catch (NumberFormatException e) {
            throw new BackendServer.Failure(400, "id 无效");
        }
        Long owner = owners.get(id);
        if (owner == null || owner != userId) {
            throw new BackendServer.Failure(404, "纪念日不存在");
        }
        return items.get(id);
    }
}

/*
 * Stand-in for the app's server: system and module settings, read from the seeded state.
 * SystemSetting content: sys_name, sys_val, status, message. ModuleSetting content: name, status
 * (0 = maintenance), message, url. Settings are public on digiapi (the login screen reads them
 * before any JWT exists); the policeman variants need a police access token like every police call.
 * A "{base}" in a seeded value is answered as the running server's base URL (its port is only known
 * at start), so settings can point the app at the stand-in's own endpoints.
 */
package com.seldara.standin;

import com.google.gson.JsonObject;
import com.seldara.standin.StandInServer.Guard;
import com.seldara.standin.StandInServer.ModuleSwitch;
import com.seldara.standin.StandInServer.Reply;
import com.seldara.standin.StandInServer.Req;

import static com.seldara.standin.StandInServer.blank;
import static com.seldara.standin.StandInServer.fail;
import static com.seldara.standin.StandInServer.ok;

final class SettingsArea {
    private SettingsArea() { }

    static void register(StandInServer s) {
        StandInServer.Handler sys = r -> system(s, r), mod = r -> module(s, r);
        s.route("GET", "policeman", "system/get/{key}", Guard.POLICE, sys);
        s.route("GET", "policeman", "get_system_setting/{key}", Guard.POLICE, sys);
        s.route("GET", "policeman", "get_modul_setting/{key}", Guard.POLICE, mod);
        s.route("GET", "digiapi", "system/get/{key}", Guard.NONE, sys);
        s.route("GET", "digiapi", "module/get/{key}", Guard.NONE, mod);
        s.route("GET", "readyapi", "system/get/{key}", Guard.NONE, sys);
        s.route("GET", "readyapi", "module/get/{key}", Guard.NONE, mod);
        s.route("GET", "digiapi", "api-m2report/api/m2pay/get_modul_setting_bpr/{key}", Guard.NONE, mod);
    }

    static Reply system(StandInServer s, Req r) {
        String key = r.pathParams.get("key");
        String value = s.systemSettings.get(key);
        if (value == null) return fail("Setting " + key + " tidak ditemukan.");
        value = value.replace("{base}", s.baseUrl());
        JsonObject c = new JsonObject();
        c.addProperty("sys_name", key);
        c.addProperty("sys_val", value);
        c.addProperty("status", 1);
        c.addProperty("message", "");
        return ok(c, "Setting ditemukan.");
    }

    static Reply module(StandInServer s, Req r) {
        String key = r.pathParams.get("key");
        ModuleSwitch m = s.moduleSettings.get(key);
        if (m == null) return fail("Modul " + key + " tidak ditemukan.");
        JsonObject c = new JsonObject();
        c.addProperty("name", key);
        c.addProperty("status", m.status);
        c.addProperty("message", !blank(m.message) ? m.message
                : m.status == 0 ? "Mohon maaf, layanan sedang dalam pemeliharaan." : "");
        c.addProperty("url", m.url);
        return ok(c, "Modul ditemukan.");
    }
}

/*
 * Calls AppUserDAO against the test API, with a new session token per test. Each DAO call reports
 * to an Answer whose code and item are read after await(). A code of -1 read without awaiting
 * marks a call the DAO refused before sending. Users are built with Gson from JSON that carries
 * the session token.
 */
package com.synotro.amateurvoetbalapp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.AppTestBase;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.net.dao.AppUserDAO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppUserDAOTest extends AppTestBase {
    private AppUserDAO dao;
    private String token;

    @Before
    public void setUp() {
        dao = new AppUserDAO(RuntimeEnvironment.getApplication());
        // Every test gets its own session token, so expiring it in one test cannot touch another.
        token = newSession().getToken();
    }

    private User user(String email) {
        // The session token travels inside the user JSON, while the key goes to each DAO method as
        // a separate argument.
        return new Gson().fromJson("{\"email_address\":\"" + email + "\",\"nickname\":\"Piet\",\"token\":\"" + token + "\"}", User.class);
    }

    @Test
    public void createAppUserReturnsTheNewUserThenRefusesTheSameEmail() {
        Answer<User> created = new Answer<User>();
        dao.createAppUser(key, user("piet@example.nl"), created);
        assertEquals(200, created.await().code);
        assertEquals("piet@example.nl", created.item.getEmailAddress());
        // A successful create returns 200 and a user with a non-empty uid; repeating the same
        // email below gets 409 and no item.
        assertTrue(created.item.getUid().length() > 0);

        Answer<User> again = new Answer<User>();
        dao.createAppUser(key, user("piet@example.nl"), again);
        assertEquals(409, again.await().code);
        assertNull(again.item);
    }

    @Test
    public void anExpiredSessionGets403() {
        // Because the token is expired first, create answers 403 even though the email is unused.
        server.expireSession(token);
        Answer<User> answer = new Answer<User>();
        dao.createAppUser(key, user("kees@example.nl"), answer);
        assertEquals(403, answer.await().code);
    }

    @Test
    public void localChecksAnswerMinusOneWithoutARequest() {
        Answer<User> noKey = new Answer<User>();
        dao.createAppUser("", user("a@example.nl"), noKey);
        // Each call lacks something the DAO checks before sending: an empty key, a null user or a
        // null key. The -1 is already there without await.
        assertEquals(-1, noKey.code);
        Answer<User> noUser = new Answer<User>();
        dao.updateAppUser(key, null, noUser);
        assertEquals(-1, noUser.code);
        Answer<User> followNoKey = new Answer<User>();
        dao.saveFollowedTeams(null, "t1", user("a@example.nl"), followNoKey);
        assertEquals(-1, followNoKey.code);
    }

    @Test
    public void retrieveAppUserFindsANicknameAndNotAStranger() {
        Answer<JSONObject> found = new Answer<JSONObject>();
        // retrieveAppUser takes a nickname and an email; the nickname alone finds the user, while
        // an unknown email alone gets 404.
        dao.retrieveAppUser("Jan", "", found);
        assertEquals(200, found.await().code);
        assertEquals("jan@example.nl", found.item.optString("email_address"));

        Answer<JSONObject> unknown = new Answer<JSONObject>();
        dao.retrieveAppUser("", "niemand@example.nl", unknown);
        assertEquals(404, unknown.await().code);
    }

    @Test
    public void getAppUserByEmailAddressStoresTheUser() {
        Answer<User> answer = new Answer<User>();
        dao.getAppUserByEmailAddress(key, user("jan@example.nl"), answer);
        assertEquals(200, answer.await().code);
        assertEquals("u1", answer.item.getUid());
        // Besides returning the user, the call stores it in preferences under the user key that
        // ChatLiveFragmentTest fills by hand.
        assertTrue(prefs.getString("com.synotro.amateurvoetbalapp.user", "").contains("\"uid\":\"u1\""));

        Answer<User> unknown = new Answer<User>();
        dao.getAppUserByEmailAddress(key, user("niemand@example.nl"), unknown);
        assertEquals(404, unknown.await().code);
    }

    @Test
    public void getAppUserByFacebookIdFindsTheLinkedUser() {
        // Only facebook_id and token are set, so the lookup has nothing but the Facebook id to go
        // on.
        User facebookUser = new Gson().fromJson("{\"facebook_id\":\"1001\",\"token\":\"" + token + "\"}", User.class);
        Answer<User> answer = new Answer<User>();
        dao.getAppUserByFacebookID(key, facebookUser, answer);
        assertEquals(200, answer.await().code);
        assertEquals("Jan", answer.item.getNickName());
    }

    @Test
    public void updateAppUserAndSaveFollowedTeamsForAKnownUserOnly() {
        User jan = new Gson().fromJson("{\"uid\":\"u1\",\"email_address\":\"jan@example.nl\",\"nickname\":\"Jantje\",\"token\":\"" + token + "\"}", User.class);
        Answer<User> updated = new Answer<User>();
        dao.updateAppUser(key, jan, updated);
        assertEquals(200, updated.await().code);
        // The uid and email stay the same and only the nickname changes; the answer carries the
        // new nickname.
        assertEquals("Jantje", updated.item.getNickName());

        Answer<User> followed = new Answer<User>();
        // Team uids are passed as one comma-separated string.
        dao.saveFollowedTeams(key, "t1,t2", jan, followed);
        assertEquals(200, followed.await().code);

        Answer<User> stranger = new Answer<User>();
        // The user built by user() has no uid, so saving followed teams for it gets 404.
        dao.saveFollowedTeams(key, "t1", user("x@example.nl"), stranger);
        assertEquals(404, stranger.await().code);
    }
}

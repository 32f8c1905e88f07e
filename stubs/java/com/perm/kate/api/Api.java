package com.perm.kate.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.perm.utils.Utils;

import stubserver.StubServer;

/**
 * Stand-in for the VK API client com.perm.kate.api.Api and the social network's server behind it.
 * Each call computes its answer from a state read from a JSON data file (system property
 * vk.stub.data, default stubs/data/vk.json) on first use; calls that post, add or join change that
 * state. Relative URLs in the file are made absolute against the loopback StubServer. A negative
 * owner id is a community; owner 0 is the signed-in user (the file's user_id).
 */
public class Api {
	private ErrorListener errorListener;

	private long userId;
	private List<JSONObject> users;
	private List<JSONObject> groups;
	private List<JSONObject> albums;
	private List<JSONObject> audios;
	private List<JSONObject> wall;
	private List<JSONObject> videos;
	private JSONObject lyrics;

	/**
	 * Both arguments are ignored, whereas the real client sends the token and app id with every
	 * request to the VK API server.
	 */
	public Api(String access_token, String api_id) {
	}

	public static JSONObject readData() throws IOException, JSONException {
		File file = new File(System.getProperty("vk.stub.data", "stubs/data/vk.json"));
		return new JSONObject(Utils.convertStreamToString(new FileInputStream(file)));
	}

	public void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * A test's own call: makes the signed-in user a member of the group, or not.
	 */
	public synchronized void setMember(long gid, boolean member) throws IOException, JSONException, KException {
		JSONArray members = members(gid);
		JSONArray rest = new JSONArray();
		for (int i = 0; i < members.length(); i++) {
			if (members.getLong(i) != userId) {
				rest.put(members.getLong(i));
			}
		}
		if (member) {
			rest.put(userId);
		}
		group(gid).put("members", rest);
	}

	/**
	 * aids is ignored here, so it never narrows the result, unlike the VK API, which returns only
	 * the listed tracks.
	 */
	public synchronized ArrayList<Audio> getAudio(long uid, long album_id, Collection<Long> aids, long offset, long count) throws IOException, JSONException, KException {
		load();
		List<JSONObject> res = new ArrayList<JSONObject>();
		for (JSONObject o : ownedBy(audios, uid)) {
			if (album_id == 0 || o.optLong("album_id") == album_id) {
				res.add(o);
			}
		}
		return audios(page(res, offset, count));
	}

	/**
	 * ids are "owner_aid", e.g. "-2000_5"; unknown ones are left out.
	 */
	public synchronized ArrayList<Audio> getAudioById(Collection<String> ids) throws IOException, JSONException, KException {
		load();
		List<JSONObject> res = new ArrayList<JSONObject>();
		for (String id : ids) {
			String[] part = id.split("_");
			JSONObject o = findAudio(Long.parseLong(part[0]), Long.parseLong(part[1]));
			if (o != null) {
				res.add(o);
			}
		}
		return audios(res);
	}

	public synchronized ArrayList<AudioAlbum> getAudioAlbums(long owner_id, int offset, int count) throws IOException, JSONException, KException {
		load();
		ArrayList<AudioAlbum> res = new ArrayList<AudioAlbum>();
		for (JSONObject o : page(ownedBy(albums, owner_id), offset, count)) {
			AudioAlbum a = new AudioAlbum();
			a.album_id = o.getLong("album_id");
			a.title = o.getString("title");
			res.add(a);
		}
		return res;
	}

	/**
	 * Substring search over "artist title", or over the artist alone when performer_only.
	 */
	public synchronized ArrayList<Audio> searchAudio(String q, String sort, String lyrics, long count, long offset, boolean performer_only) throws IOException, JSONException, KException {
		// sort and lyrics are ignored, so results keep the data file's order and include tracks
		// without lyrics, unlike a search on the VK API.
		load();
		return audios(page(search(q, performer_only), offset, count));
	}

	/**
	 * The first match of each query; queries with no match are left out.
	 */
	public synchronized ArrayList<Audio> searchAudioByList(List<String> queries) throws IOException, JSONException, KException {
		load();
		List<JSONObject> res = new ArrayList<JSONObject>();
		for (String q : queries) {
			List<JSONObject> found = search(q, false);
			if (found.size() > 0) {
				res.add(found.get(0));
			}
		}
		return audios(res);
	}

	/**
	 * Distinct tracks of the genre (0 = all), the most copied across all lists first.
	 */
	public synchronized ArrayList<Audio> getPopularAudio(long offset, long count, int genre_id) throws IOException, JSONException, KException {
		load();
		final Map<String, Integer> copies = new HashMap<String, Integer>();
		List<JSONObject> tracks = new ArrayList<JSONObject>();
		for (JSONObject o : audios) {
			if (genre_id == 0 || o.optInt("genre_id") == genre_id) {
				Integer n = copies.get(key(o));
				if (n == null) {
					tracks.add(o);
				}
				copies.put(key(o), n == null ? 1 : n + 1);
			}
		}
		Collections.sort(tracks, (a, b) -> copies.get(key(b)) - copies.get(key(a)));
		return audios(page(tracks, offset, count));
	}

	/**
	 * Tracks by the artists in the owner's list that the list lacks, each once.
	 */
	public synchronized ArrayList<Audio> getUserRecommendationsAudio(long uid, long offset, long count) throws IOException, JSONException, KException {
		load();
		Set<String> artists = new HashSet<String>();
		Set<String> known = new HashSet<String>();
		for (JSONObject o : ownedBy(audios, uid)) {
			artists.add(o.getString("artist").toLowerCase());
			known.add(key(o));
		}
		List<JSONObject> res = new ArrayList<JSONObject>();
		for (JSONObject o : audios) {
			if (artists.contains(o.getString("artist").toLowerCase()) && known.add(key(o))) {
				res.add(o);
			}
		}
		return audios(page(res, offset, count));
	}

	public synchronized String getLyrics(Long lyrics_id) throws IOException, JSONException, KException {
		load();
		if (!lyrics.has(String.valueOf(lyrics_id))) {
			throw fail(100, "One of the parameters specified was missing or invalid: lyrics_id");
		}
		return lyrics.getString(String.valueOf(lyrics_id));
	}

	/**
	 * Copies the audio to the top of the user's list (or the group's, for a group id other than
	 * 0) and returns the copy's aid.
	 */
	public synchronized long addAudio(long aid, long owner_id, long group_id) throws IOException, JSONException, KException {
		load();
		JSONObject src = findAudio(owner_id, aid);
		if (src == null) {
			throw fail(15, "Access denied: no audio " + owner_id + "_" + aid);
		}
		long owner = group_id != 0 ? -group_id : userId;
		JSONObject copy = new JSONObject(src.toString());
		copy.put("owner_id", owner);
		// audio ids are unique across owners, as the app keys covers by aid alone
		copy.put("aid", nextId(audios, "aid", null));
		copy.remove("album_id");
		audios.add(0, copy);
		return copy.getLong("aid");
	}

	/**
	 * Newest first.
	 */
	public synchronized ArrayList<WallMessage> getWallMessages(long owner_id, int count, int offset) throws IOException, JSONException, KException {
		load();
		ArrayList<WallMessage> res = new ArrayList<WallMessage>();
		for (JSONObject p : page(ownedBy(wall, owner_id), offset, count)) {
			WallMessage m = new WallMessage();
			m.id = p.getLong("id");
			m.attachments = attachments(p);
			res.add(m);
		}
		return res;
	}

	/**
	 * Posts on the owner's wall (null: the user's); each attachment string may hold several
	 * comma-separated ones ("audio5_7,http://..."). Returns the post id.
	 */
	public synchronized long createWallPost(Long owner_id, String text, Collection<String> attachments, String export, boolean friends_only, boolean from_group, boolean signed, String lat, String lon) throws IOException, JSONException, KException {
		// export, friends_only, from_group, signed, lat and lon are ignored: the post is always
		// from the user, public and without a place, unlike a real wall post.
		load();
		JSONArray att = new JSONArray();
		for (String s : attachments) {
			for (String one : s.split(",")) {
				att.put(one);
			}
		}
		return post(owner_id == null ? userId : owner_id, text, att);
	}

	/**
	 * object is "wall<owner>_<post id>", e.g. "wall-87252349_3": copies that post to the user's
	 * wall.
	 */
	public synchronized boolean repost(String object) throws IOException, JSONException, KException {
		load();
		String[] id = object.substring(4).split("_");
		for (JSONObject p : ownedBy(wall, Long.parseLong(id[0]))) {
			if (p.getLong("id") == Long.parseLong(id[1])) {
				post(userId, p.optString("text"), p.optJSONArray("attachments"));
				return true;
			}
		}
		throw fail(100, "One of the parameters specified was missing or invalid: object");
	}

	/**
	 * Records the user's request to join; it does not make the user a member.
	 */
	public synchronized String joinGroup(long gid) throws IOException, JSONException, KException {
		load();
		JSONObject g = group(gid);
		if (!g.has("requests")) {
			g.put("requests", new JSONArray());
		}
		g.getJSONArray("requests").put(userId);
		return "1";
	}

	public synchronized boolean isMember(String gid) throws IOException, JSONException, KException {
		return contains(members(Long.parseLong(gid)), userId);
	}

	public synchronized ArrayList<Group> getUserGroups(long uid) throws IOException, JSONException, KException {
		load();
		ArrayList<Group> res = new ArrayList<Group>();
		for (JSONObject o : groups) {
			if (contains(o.optJSONArray("members"), owner(uid))) {
				Group g = new Group();
				g.gid = o.getLong("gid");
				g.name = o.getString("name");
				g.photo = abs(o.optString("photo"));
				res.add(g);
			}
		}
		return res;
	}

	/**
	 * fields and lid are ignored: every friend comes back with the same fields, whereas the VK API
	 * can limit friends to one list.
	 */
	public synchronized ArrayList<User> getFriends(long uid, String fields, Integer lid) throws IOException, JSONException, KException {
		load();
		ArrayList<User> res = new ArrayList<User>();
		JSONArray friends = findUser(owner(uid)).optJSONArray("friends");
		for (int i = 0; friends != null && i < friends.length(); i++) {
			res.add(user(findUser(friends.getLong(i))));
		}
		return res;
	}

	/**
	 * uids are comma-separated; null asks for the signed-in user. Unknown ids are left out.
	 */
	public synchronized ArrayList<User> getUsers(String uids, String fields) throws IOException, JSONException, KException {
		// fields is ignored; every user comes back with the same fields.
		load();
		ArrayList<User> res = new ArrayList<User>();
		for (String id : (uids == null ? String.valueOf(userId) : uids).split(",")) {
			JSONObject o = findUser(Long.parseLong(id.trim()));
			if (o != null) {
				res.add(user(o));
			}
		}
		return res;
	}

	/**
	 * Posts on any wall whose text holds q, newest first; start_from is the offset the previous
	 * page's next_from gave ("" for the first page).
	 */
	public synchronized Newsfeed searchNews(String q, long start_time, long end_time, long count, String start_from) throws IOException, JSONException, KException {
		// start_time and end_time are ignored, so no date range narrows the results as it does in
		// the VK API's news search.
		load();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : wall) {
			if (p.optString("text").toLowerCase().contains(q.toLowerCase())) {
				found.add(p);
			}
		}
		Collections.sort(found, (a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
		long offset = start_from == null || start_from.length() == 0 ? 0 : Long.parseLong(start_from);
		Newsfeed res = new Newsfeed();
		for (JSONObject p : page(found, offset, count)) {
			NewsItem i = new NewsItem();
			i.from_id = p.getLong("from_id");
			i.date = p.optLong("date");
			i.attachments = attachments(p);
			res.items.add(i);
			JSONObject author = findUser(i.from_id);
			if (author != null) {
				res.profiles.add(user(author));
			}
		}
		res.next_from = String.valueOf(offset + res.items.size());
		return res;
	}

	/**
	 * videos, album_id and width are ignored, so every video of the owner is paged through, unlike
	 * the VK API, which can pick videos by id or album.
	 */
	public synchronized ArrayList<Video> getVideo(String videos, long owner_id, Long album_id, String width, long count, long offset) throws IOException, JSONException, KException {
		load();
		return videos(page(ownedBy(this.videos, owner_id), offset, count));
	}

	/**
	 * Substring search over title and description.
	 */
	public synchronized ArrayList<Video> searchVideo(String q, String sort, String hd, long count, long offset) throws IOException, JSONException, KException {
		// sort and hd are ignored: matches keep the data file's order and are not limited to HD
		// videos.
		load();
		List<JSONObject> res = new ArrayList<JSONObject>();
		for (JSONObject v : videos) {
			if ((v.optString("title") + " " + v.optString("description")).toLowerCase().contains(q.toLowerCase())) {
				res.add(v);
			}
		}
		return videos(page(res, offset, count));
	}

	/**
	 * The files of the video whose player page is url; none for an unknown page or a failed read.
	 */
	public synchronized VideoUrlWrapper getVideoUrl(String url) {
		VideoUrlWrapper res = new VideoUrlWrapper();
		try {
			load();
			for (JSONObject v : videos) {
				JSONObject files = v.optJSONObject("files");
				if (abs(v.getString("player")).equals(url) && files != null) {
					for (Iterator<String> q = files.keys(); q.hasNext(); ) {
						String quality = q.next();
						res.urls.put(Integer.parseInt(quality), abs(files.getString(quality)));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private void load() throws IOException, JSONException {
		if (users != null) {
			return;
		}
		JSONObject data = readData();
		userId = data.getLong("user_id");
		groups = list(data, "groups");
		albums = list(data, "albums");
		audios = list(data, "audios");
		wall = list(data, "wall");
		videos = list(data, "videos");
		lyrics = data.has("lyrics") ? data.getJSONObject("lyrics") : new JSONObject();
		users = list(data, "users");
	}

	private static List<JSONObject> list(JSONObject data, String key) throws JSONException {
		List<JSONObject> res = new ArrayList<JSONObject>();
		JSONArray a = data.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			res.add(a.getJSONObject(i));
		}
		return res;
	}

	private KException fail(int code, String message) {
		if (errorListener != null) {
			errorListener.onError(code, message);
		}
		return new KException(message);
	}

	private long owner(long id) {
		return id == 0 ? userId : id;
	}

	private List<JSONObject> ownedBy(List<JSONObject> all, long owner) throws JSONException {
		List<JSONObject> res = new ArrayList<JSONObject>();
		for (JSONObject o : all) {
			if (o.getLong("owner_id") == owner(owner)) {
				res.add(o);
			}
		}
		return res;
	}

	/**
	 * Past the end the page is empty.
	 */
	private static List<JSONObject> page(List<JSONObject> all, long offset, long count) {
		int from = (int) Math.min(offset, all.size());
		return all.subList(from, (int) Math.min(from + count, all.size()));
	}

	/**
	 * One past the highest id of the owner's items, or of all items for a null owner.
	 */
	private static long nextId(List<JSONObject> all, String key, Long owner) throws JSONException {
		long max = 0;
		for (JSONObject o : all) {
			if (owner == null || o.getLong("owner_id") == owner) {
				max = Math.max(max, o.getLong(key));
			}
		}
		return max + 1;
	}

	private static String key(JSONObject audio) {
		return (audio.optString("artist") + " - " + audio.optString("title")).toLowerCase();
	}

	private static boolean contains(JSONArray ids, long id) throws JSONException {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.getLong(i) == id) {
				return true;
			}
		}
		return false;
	}

	private List<JSONObject> search(String q, boolean performerOnly) throws JSONException {
		String s = q.toLowerCase();
		List<JSONObject> res = new ArrayList<JSONObject>();
		for (JSONObject o : audios) {
			String artist = o.getString("artist").toLowerCase();
			if (artist.contains(s) || !performerOnly && (artist + " " + o.getString("title").toLowerCase()).contains(s)) {
				res.add(o);
			}
		}
		return res;
	}

	private JSONObject findAudio(long owner_id, long aid) throws JSONException {
		for (JSONObject o : audios) {
			if (o.getLong("owner_id") == owner_id && o.getLong("aid") == aid) {
				return o;
			}
		}
		return null;
	}

	private JSONObject findUser(long uid) throws JSONException {
		for (JSONObject o : users) {
			if (o.getLong("uid") == uid) {
				return o;
			}
		}
		return null;
	}

	private JSONObject group(long gid) throws IOException, JSONException, KException {
		load();
		for (JSONObject o : groups) {
			if (o.getLong("gid") == gid) {
				return o;
			}
		}
		throw fail(100, "One of the parameters specified was missing or invalid: group_id " + gid);
	}

	private JSONArray members(long gid) throws IOException, JSONException, KException {
		JSONObject g = group(gid);
		return g.has("members") ? g.getJSONArray("members") : new JSONArray();
	}

	private long post(long owner, String text, JSONArray attachments) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("id", nextId(wall, "id", owner));
		p.put("owner_id", owner);
		p.put("from_id", userId);
		p.put("date", System.currentTimeMillis() / 1000);
		p.put("text", text);
		p.put("attachments", attachments);
		wall.add(0, p);
		return p.getLong("id");
	}

	private static String abs(String url) throws IOException {
		if (url.length() == 0 || url.startsWith("http")) {
			return url;
		}
		return "http://127.0.0.1:" + StubServer.getShared().getPort() + "/" + url;
	}

	private User user(JSONObject o) throws IOException, JSONException {
		User u = new User();
		u.uid = o.getLong("uid");
		u.first_name = o.getString("first_name");
		u.last_name = o.optString("last_name");
		u.photo = abs(o.optString("photo"));
		u.photo_100 = abs(o.optString("photo_100"));
		u.sex = o.optInt("sex");
		u.birthdate = o.optString("bdate");
		u.audios_count = ownedBy(audios, u.uid).size();
		return u;
	}

	private ArrayList<Audio> audios(List<JSONObject> list) throws IOException, JSONException {
		ArrayList<Audio> res = new ArrayList<Audio>();
		for (JSONObject o : list) {
			Audio a = new Audio();
			a.aid = o.getLong("aid");
			a.owner_id = o.getLong("owner_id");
			a.artist = o.getString("artist");
			a.title = o.getString("title");
			a.duration = o.optLong("duration");
			a.url = abs(o.optString("url"));
			a.lyrics_id = o.has("lyrics_id") ? o.getLong("lyrics_id") : null;
			res.add(a);
		}
		return res;
	}

	private ArrayList<Attachment> attachments(JSONObject post) throws IOException, JSONException {
		ArrayList<Attachment> res = new ArrayList<Attachment>();
		JSONArray a = post.optJSONArray("attachments");
		for (int i = 0; a != null && i < a.length(); i++) {
			Attachment at = new Attachment();
			if (a.getString(i).startsWith("audio")) {
				String[] id = a.getString(i).substring(5).split("_");
				JSONObject o = findAudio(Long.parseLong(id[0]), Long.parseLong(id[1]));
				if (o != null) {
					at.audio = audios(Collections.singletonList(o)).get(0);
				}
			}
			res.add(at);
		}
		return res;
	}

	private ArrayList<Video> videos(List<JSONObject> list) throws IOException, JSONException {
		ArrayList<Video> res = new ArrayList<Video>();
		for (JSONObject o : list) {
			Video v = new Video();
			v.title = o.getString("title");
			v.description = o.optString("description");
			v.duration = o.optLong("duration");
			v.image = abs(o.optString("image"));
			v.player = abs(o.getString("player"));
			res.add(v);
		}
		return res;
	}
}

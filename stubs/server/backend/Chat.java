package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static backend.Backend.pick;
import static backend.Backend.str;

/** Chat area: the groups a user belongs to (GroupNoticeActivity). Messages, notices and the socket are ChatSocket's. */
class Chat {

	static void register(final Backend b) {
		// [{"groupid","groupname"}] of the caller's kindergarten whose members list holds uid.
		b.register("GetMyGroup", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : b.select("chatgroups", "comid", form.get("comid"))) {
				if (Arrays.asList(str(g, "members").split(",")).contains(form.get("uid"))) {
					list.add(pick(g, "groupid", "groupname"));
				}
			}
			return b.json(list);
		});
	}
}

/*
 * Value object for one session record: twelve final fields set once in the constructor, with
 * value-based equals and hashCode and a field-by-field toString. toPayload copies every field into
 * a new mutable SessionBuilder and fixes its sessionType to 7. Assigning fields on that builder
 * never changes this instance, though the events list and other objects are shared by reference.
 * equals and hashCode cover the same twelve fields, so two sessions that compare equal also hash
 * equally.
 */
package unnamed;

import java.util.List;

public final class Session extends BaseSession {
    public final AppInfo app;
    public final String appQualitySessionId;
    public final boolean crashed;
    public final DeviceInfo device;
    /**
     * Boxed Long, so null is a legal value, and equals, hashCode and toString all handle it.
     */
    public final Long endedAt;
    public final List events;
    public final String generator;
    public final int generatorType;
    public final String identifier;
    public final OsInfo os;
    public final long startedAt;
    public final UserBase user;

    /**
     * Stores the arguments as given, with no checks. generator, identifier and app must be
     * non-null because equals and hashCode call methods on them without a null test. The other
     * reference fields may be null.
     */
    public Session(String generator, String identifier, String appQualitySessionId, long startedAt, Long endedAt, boolean crashed, AppInfo appInfo, UserBase userBase, OsInfo osInfo, DeviceInfo deviceInfo, List events, int generatorType) {
        this.generator = generator;
        this.identifier = identifier;
        this.appQualitySessionId = appQualitySessionId;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
        this.crashed = crashed;
        this.app = appInfo;
        this.user = userBase;
        this.os = osInfo;
        this.device = deviceInfo;
        this.events = events;
        this.generatorType = generatorType;
    }

    @Override // unnamed.BaseSession
    public final SessionBuilder toPayload() {
        SessionBuilder sessionBuilder = new SessionBuilder();
        sessionBuilder.generator = this.generator;
        sessionBuilder.identifier = this.identifier;
        sessionBuilder.appQualitySessionId = this.appQualitySessionId;
        sessionBuilder.startedAt = this.startedAt;
        sessionBuilder.endedAt = this.endedAt;
        sessionBuilder.crashed = this.crashed;
        sessionBuilder.app = this.app;
        sessionBuilder.user = this.user;
        sessionBuilder.os = this.os;
        sessionBuilder.device = this.device;
        sessionBuilder.events = this.events;
        sessionBuilder.generatorType = this.generatorType;
        // sessionType is not a Session field; every payload built here gets 7.
        sessionBuilder.sessionType = 7;
        return sessionBuilder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Fields are compared one by one, and nullable ones use a null-safe test in which both
        // null counts as equal. The first mismatch falls through to return false.
        if (obj instanceof BaseSession) {
            BaseSession baseSession = (BaseSession) obj;
            if (this.generator.equals(((Session) baseSession).generator) && this.identifier.equals(((Session) baseSession).identifier)) {
                String sessionId = this.appQualitySessionId;
                if (sessionId == null ? ((Session) baseSession).appQualitySessionId == null : sessionId.equals(((Session) baseSession).appQualitySessionId)) {
                    long started = this.startedAt;
                    Session session = (Session) baseSession;
                    if (started == session.startedAt) {
                        Long ended = this.endedAt;
                        if (ended == null ? session.endedAt == null : ended.equals(session.endedAt)) {
                            if (this.crashed == ((Session) baseSession).crashed && this.app.equals(((Session) baseSession).app)) {
                                UserBase userBase = this.user;
                                if (userBase == null ? ((Session) baseSession).user == null : userBase.equals(((Session) baseSession).user)) {
                                    OsInfo osInfo = this.os;
                                    if (osInfo == null ? ((Session) baseSession).os == null : osInfo.equals(((Session) baseSession).os)) {
                                        DeviceInfo deviceInfo = this.device;
                                        if (deviceInfo == null ? ((Session) baseSession).device == null : deviceInfo.equals(((Session) baseSession).device)) {
                                            List list = this.events;
                                            if (list == null ? ((Session) baseSession).events == null : list.equals(((Session) baseSession).events)) {
                                                if (this.generatorType == ((Session) baseSession).generatorType) {
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field hash is XORed into the running value, which is then multiplied by 1000003,
        // with int overflow wrapping. First step: a generator hash g gives (g ^ 1000003) *
        // 1000003. Null fields add 0.
        int result = (((this.generator.hashCode() ^ 1000003) * 1000003) ^ this.identifier.hashCode()) * 1000003;
        String sessionId = this.appQualitySessionId;
        int sessionIdHash = sessionId == null ? 0 : sessionId.hashCode();
        long started = this.startedAt;
        // startedAt is folded to an int by XORing its high and low 32 bits, as Long.hashCode does.
        int withStart = (((result ^ sessionIdHash) * 1000003) ^ ((int) (started ^ (started >>> 32)))) * 1000003;
        Long ended = this.endedAt;
        // crashed adds 1231 for true and 1237 for false, the same values Boolean.hashCode uses.
        int withApp = (((((withStart ^ (ended == null ? 0 : ended.hashCode())) * 1000003) ^ (this.crashed ? 1231 : 1237)) * 1000003) ^ this.app.hashCode()) * 1000003;
        UserBase userBase = this.user;
        int withUser = (withApp ^ (userBase == null ? 0 : userBase.hashCode())) * 1000003;
        OsInfo osInfo = this.os;
        int withOs = (withUser ^ (osInfo == null ? 0 : osInfo.hashCode())) * 1000003;
        DeviceInfo deviceInfo = this.device;
        int withDevice = (withOs ^ (deviceInfo == null ? 0 : deviceInfo.hashCode())) * 1000003;
        List list = this.events;
        // generatorType is XORed in last, with no final multiply.
        return ((withDevice ^ (list != null ? list.hashCode() : 0)) * 1000003) ^ this.generatorType;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Session{generator=");
        sb.append(this.generator);
        sb.append(", identifier=");
        sb.append(this.identifier);
        sb.append(", appQualitySessionId=");
        sb.append(this.appQualitySessionId);
        sb.append(", startedAt=");
        sb.append(this.startedAt);
        sb.append(", endedAt=");
        sb.append(this.endedAt);
        sb.append(", crashed=");
        sb.append(this.crashed);
        sb.append(", app=");
        sb.append(this.app);
        sb.append(", user=");
        sb.append(this.user);
        sb.append(", os=");
        sb.append(this.os);
        sb.append(", device=");
        sb.append(this.device);
        sb.append(", events=");
        sb.append(this.events);
        sb.append(", generatorType=");
        // The last field and the closing brace go through StringConcat.withInt, and its String
        // result is returned.
        return StringConcat.withInt(sb, this.generatorType, "}");
    }
}

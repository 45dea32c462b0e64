package gs.template.common.network.dns;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 15}, d1 = {"\u0000\u0018\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000e\n\u0002\b\u0002\bf\u0018\u0000 \u00062\u00020\u0001:\u0001\u0006J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&\u00a8\u0006\u0007"}, d2 = {"Lgs/template/common/network/dns/IDns;", "", "lookup", "Lgs/template/common/network/dns/DnsResult;", "host", "", "Companion", "common_release"})
public abstract interface IDns {
    
    public static final gs.template.common.network.dns.IDns.Companion Companion = gs.template.common.network.dns.IDns.Companion.instance;

    @org.jetbrains.annotations.NotNull
    public abstract DnsResult lookup(@org.jetbrains.annotations.NotNull String host) throws java.net.UnknownHostException;
    
    @kotlin.Metadata(mv = {1, 1, 15}, d1 = {"\u0000\u0012\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0000\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\u0000\u00a8\u0006\u0005"}, d2 = {"Lgs/template/common/network/dns/IDns$Companion;", "", "()V", "TAG", "", "common_release"})
    public static final class Companion {
        static final gs.template.common.network.dns.IDns.Companion instance = new gs.template.common.network.dns.IDns.Companion();
        
        private Companion() {
            super();
        }
    }
}

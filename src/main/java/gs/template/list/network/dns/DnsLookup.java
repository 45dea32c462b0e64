package gs.template.list.network.dns;

import kotlin.Metadata;

@Metadata(ava = {1, 1, 15}, avb = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\bf\u0018\0 \u00062\u00020\u0001:\u0001\u0006J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&\u00a8\u0006\u0007", avc = {"Lgs/template/list/network/dns/IDns;", "", "lookup", "Lgs/template/list/network/dns/DnsResult;", "host", "", "Companion", "template_list_release"})
public interface DnsLookup {
    Companion COMPANION = Companion.INSTANCE;

    @Metadata(ava = {1, 1, 15}, avb = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0005", avc = {"Lgs/template/list/network/dns/IDns$Companion;", "", "()V", "TAG", "", "template_list_release"})
    public static final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}

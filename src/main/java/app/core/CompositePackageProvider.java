/*
 * Combines a list of providers into one package source by asking each provider in list order and
 * merging the answers. Fragment lookups append into one collection. Name lookups union the results
 * in a HashSet, so duplicates collapse. The emptiness check is true only if every provider reports
 * empty. The list is stored by reference, not copied, so later changes to it show through.
 */
package app.core;

import app.core.WX;
import app.core.iF;
import app.core.je;
import app.core.kz;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class CompositePackageProvider implements PackageFragmentSource {
    private final List providers;
    private final String debugName;

    public CompositePackageProvider(List providers, String debugName) {
        iF.f(providers, "providers");
        iF.f(debugName, "debugName");
        this.providers = providers;
        this.debugName = debugName;
        providers.size();
        je.z0((Iterable) providers).size();
    }

    @Override
    public void collectPackageFragments(PackageName fqName, Collection packageFragments) {
        iF.f(fqName, "fqName");
        iF.f(packageFragments, "packageFragments");
        // Each provider appends into the caller's collection, so the results follow provider
        // order.
        for (WX provider : (List<WX>) this.providers) {
            ProviderUtils.collectFragments(provider, fqName, packageFragments);
        }
    }

    @Override
    public List getPackageFragments(PackageName fqName) {
        iF.f(fqName, "fqName");
        ArrayList arrayList = new ArrayList();
        for (WX provider : (List<WX>) this.providers) {
            ProviderUtils.collectFragments(provider, fqName, arrayList);
        }
        return je.v0(arrayList);
    }

    @Override
    public Collection findNames(PackageName fqName, kz nameFilter) {
        iF.f(fqName, "fqName");
        iF.f(nameFilter, "nameFilter");
        AbstractCollection hashSet = new HashSet();
        for (WX provider : (List<WX>) this.providers) {
            hashSet.addAll(provider.u(fqName, nameFilter));
        }
        return hashSet;
    }

    // True only when every provider reports the package as empty.
    @Override
    public boolean isEmpty(PackageName fqName) {
        iF.f(fqName, "fqName");
        List list = this.providers;
        boolean z = true;
        // An empty provider list skips the loop and reports the package as empty.
        if (!(list instanceof Collection) || !((Collection) list).isEmpty()) {
            Iterator it = list.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (!ProviderUtils.isEmpty((WX) it.next(), fqName)) {
                        // The first non-empty provider ends the scan, and later providers are not
                        // asked.
                        z = false;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        return z;
    }

    @Override
    public String toString() {
        return this.debugName;
    }
}

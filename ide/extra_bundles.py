#!/usr/bin/env python3
"""Make the few OSGi bundles that Debian's Eclipse 4.26 packages lack, from Debian's own jars only:
OSGi API bundles cut from osgi.cmpn.jar; SWT with its real version 3.122.0 and its internal gtk
packages exported; Bouncy Castle with bundle headers (p2 needs it); commons-jxpath with its servlet
imports optional; org.eclipse.jdt.debug with Bundle-ClassPath '.' (Debian flattened the jar).
usage: extra_bundles.py OUTDIR"""
import os, sys, zipfile

OUT = sys.argv[1]
os.makedirs(OUT, exist_ok=True)

def mf_wrap(text):
    """Manifest text with lines cut at 72 bytes, as the jar format wants."""
    out = []
    for line in text.replace("\r\n", "\n").replace("\n ", "").split("\n"):
        b, first = line.encode("utf-8"), True
        while b:
            n = 72 if first else 71
            while n < len(b) and (b[n] & 0xC0) == 0x80:
                n -= 1
            out.append((b"" if first else b" ") + b[:n])
            b, first = b[n:], False
    return b"\r\n".join(out) + b"\r\n"

def rewrite(jar, name, manifest, keep=lambda n: True):
    """Copy jar to OUT/name with the manifest text replaced by manifest(old text)."""
    with zipfile.ZipFile(jar) as zi, zipfile.ZipFile(os.path.join(OUT, name), "w", zipfile.ZIP_DEFLATED) as zo:
        old = zi.read("META-INF/MANIFEST.MF").decode("utf-8") if "META-INF/MANIFEST.MF" in zi.namelist() else ""
        zo.writestr("META-INF/MANIFEST.MF", mf_wrap(manifest(old.replace("\r\n", "\n").replace("\n ", ""))))
        for info in zi.infolist():
            n = info.filename
            if n != "META-INF/MANIFEST.MF" and not n.endswith((".SF", ".RSA", ".DSA")) and keep(n):
                zo.writestr(info, zi.read(n))

def headers(bsn, version, exports, more=()):
    return "\n".join(["Manifest-Version: 1.0", "Bundle-ManifestVersion: 2", "Bundle-SymbolicName: " + bsn,
                      "Bundle-Version: " + version,
                      "Export-Package: " + ",".join('%s;version="%s"' % (p, version) for p in exports)] + list(more))

def replacing(*pairs):
    def f(text):
        for a, b in pairs:
            assert a in text, a
            text = text.replace(a, b)
        return text
    return f

for bsn, v, imports in [("org.osgi.service.prefs", "1.1.1", ""), ("org.osgi.service.event", "1.4.0", "org.osgi.framework"),
                        ("org.osgi.util.function", "1.1.0", ""),
                        ("org.osgi.util.promise", "1.1.0", 'org.osgi.util.function;version="[1.1,2)"'),
                        ("org.osgi.service.cm", "1.6.0", "org.osgi.framework")]:
    d = bsn.replace(".", "/") + "/"
    rewrite("/usr/share/java/osgi.cmpn.jar", bsn + "_" + v + ".jar",
            lambda old: headers(bsn, v, [bsn], ["Import-Package: " + imports] if imports else []),
            lambda n: n.startswith(d) and "/" not in n[len(d):] and n.endswith(".class"))

internal = ",".join("org.eclipse.swt.internal.%s; x-internal:=true" % p for p in
                    ["accessibility.gtk", "cairo", "dnd.gtk", "gtk", "gtk3", "gtk4", "opengl.glx", "webkit"])
rewrite("/usr/lib/java/swt-gtk-4.17.0.jar", "org.eclipse.swt_3.122.0.jar",
        replacing(("Bundle-Version: 3.114.100", "Bundle-Version: 3.122.0"),
                  ("org.eclipse.swt.internal.image; x-internal:=true", "org.eclipse.swt.internal.image; x-internal:=true," + internal)))

def packages(jar):
    with zipfile.ZipFile(jar) as z:
        return sorted({os.path.dirname(n).replace("/", ".") for n in z.namelist()
                       if n.endswith(".class") and "/" in n and not n.startswith("META-INF")})

for bsn, req in [("bcprov", []), ("bcpg", ["Require-Bundle: bcprov"])]:
    jar = "/usr/share/java/%s.jar" % bsn
    rewrite(jar, bsn + "_1.72.0.jar", lambda old: headers(bsn, "1.72.0", packages(jar), ["DynamicImport-Package: *"] + req))

rewrite("/usr/share/java/commons-jxpath.jar", "org.apache.commons.jxpath_1.3.0.jar",
        replacing(("Import-Package: javax.servlet,javax.servlet.http,",
                   "Import-Package: javax.servlet;resolution:=optional,javax.servlet.http;resolution:=optional,")))
rewrite("/usr/lib/eclipse/plugins/org.eclipse.jdt.debug_3.20.0.jar", "org.eclipse.jdt.debug_3.20.0.jar",
        replacing(("Bundle-ClassPath: jdimodel.jar", "Bundle-ClassPath: .")))

#!/usr/bin/env python3
"""The Android build steps that Maven has no plugin for on this machine.

Run by Maven (exec-maven-plugin, generate-sources) from the project's root, after
dependency:copy-dependencies has put every AAR in target/aars:
  1. unpacks each AAR; its classes go into target/classes, so javac and the tests see them;
  2. copies each AAR's res/ to target/aar-res, rewriting three forms Debian's aapt v1 rejects;
  3. merges the AARs' manifests into the app's (target/AndroidManifest.xml);
  4. runs aapt once over the app's and the AARs' resources: R.java for the app, R.txt, and
     the resource APK Robolectric loads (target/app.ap_);
  5. writes an R class for each library package from its R.txt, with the app's values.
"""
import glob
import os
import re
import shutil
import subprocess
import xml.etree.ElementTree as ET
import zipfile

PACKAGE = "com.zalmenix.Sailor"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
GEN = "target/generated-sources/r"


def unpack():
    """Unpacks every AAR; returns (folder, package) for each."""
    libraries = []
    for aar in sorted(glob.glob("target/aars/*.aar")):
        folder = os.path.join("target/aar", os.path.basename(aar)[:-4])
        if os.path.exists(folder + "/AndroidManifest.xml") and os.path.exists("target/classes"):
            libraries.append((folder, ET.parse(folder + "/AndroidManifest.xml").getroot().get("package")))
            continue
        zipfile.ZipFile(aar).extractall(folder)
        for jar in [folder + "/classes.jar"] + glob.glob(folder + "/libs/*.jar"):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for name in z.namelist():
                        if not name.endswith("/") and not name.startswith("META-INF/MANIFEST"):
                            z.extract(name, "target/classes")
        package = ET.parse(folder + "/AndroidManifest.xml").getroot().get("package")
        libraries.append((folder, package))
    return libraries


def patch_res(folder):
    """Copies an AAR's res/ with the aapt2-only forms rewritten; returns the copy or None."""
    if not os.path.isdir(folder + "/res"):
        return None
    target = "target/aar-res/" + os.path.basename(folder)
    if os.path.isdir(target):
        return target
    shutil.copytree(folder + "/res", target)
    for path in glob.glob(target + "/*/*.xml"):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        if "/values" in path:
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
            text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
        elif "/layout" in path:
            text = text.replace('"@id/', '"@+id/')
        with open(path, "w", encoding="utf-8") as f:
            f.write(text)
    return target


def merge_manifests(libraries):
    """Adds the AARs' application entries and permissions to the app's manifest."""
    ET.register_namespace("android", ANDROID)
    ET.register_namespace("tools", TOOLS)
    tree = ET.parse("src/main/AndroidManifest.xml")
    root = tree.getroot()
    application = root.find("application")
    seen = {(e.tag, e.get("{%s}name" % ANDROID)): e for e in list(root) + list(application)}
    for folder, _ in libraries:
        text = open(folder + "/AndroidManifest.xml", encoding="utf-8").read()
        library = ET.fromstring(text.replace("${applicationId}", PACKAGE))
        entries = [(root, e) for e in library.findall("uses-permission")]
        if library.find("application") is not None:
            entries += [(application, e) for e in library.find("application")]
        for parent, element in entries:
            key = (element.tag, element.get("{%s}name" % ANDROID))
            for e in element.iter():
                for attribute in [a for a in e.attrib if a.startswith("{%s}" % TOOLS)]:
                    del e.attrib[attribute]
            if key not in seen:
                seen[key] = element
                parent.append(element)
            else:
                # One component declared by several AARs (Firebase's ComponentDiscoveryService):
                # each brings its own meta-data, and all of them are kept.
                names = {m.get("{%s}name" % ANDROID) for m in seen[key]}
                seen[key].extend(m for m in element if m.get("{%s}name" % ANDROID) not in names)
    tree.write("target/AndroidManifest.xml", encoding="utf-8", xml_declaration=True)


def read_symbols(path):
    """Reads an R.txt into {(type, name): (java type, value)} in file order."""
    symbols = {}
    with open(path) as f:
        for line in f:
            java_type, kind, name, value = line.rstrip("\n").split(" ", 3)
            symbols[(kind, name)] = (java_type, value)
    return symbols


def write_library_r(libraries, app_symbols):
    """Writes package.R for each library with the app's resource values."""
    by_package = {}
    for folder, package in libraries:
        if os.path.exists(folder + "/R.txt") and package != PACKAGE:
            by_package.setdefault(package, {}).update(read_symbols(folder + "/R.txt"))
    for package, symbols in by_package.items():
        kinds = {}
        for (kind, name) in symbols:
            if (kind, name) in app_symbols:
                kinds.setdefault(kind, []).append((name,) + app_symbols[(kind, name)])
        lines = ["package %s;" % package, "", "public final class R {"]
        for kind, entries in kinds.items():
            lines.append("    public static final class %s {" % kind)
            for name, java_type, value in entries:
                modifier = "final " if java_type == "int" else ""
                lines.append("        public static %s%s %s = %s;" % (modifier, java_type, name, value))
            lines.append("    }")
        lines.append("}")
        folder = os.path.join(GEN, package.replace(".", "/"))
        os.makedirs(folder, exist_ok=True)
        with open(folder + "/R.java", "w") as f:
            f.write("\n".join(lines) + "\n")


def main():
    libraries = unpack()
    res = [r for r in (patch_res(folder) for folder, _ in libraries) if r]
    merge_manifests(libraries)
    os.makedirs(GEN, exist_ok=True)
    os.makedirs("target/r", exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", "target/AndroidManifest.xml", "-I", FRAMEWORK, "-S", "src/main/res"]
    for folder in res:
        command += ["-S", folder]
    command += ["-A", "src/main/assets", "-J", GEN, "--output-text-symbols", "target/r",
                "-F", "target/app.ap_"]
    subprocess.run(command, check=True)
    write_library_r(libraries, read_symbols("target/r/R.txt"))


if __name__ == "__main__":
    main()

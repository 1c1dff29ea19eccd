#!/usr/bin/env python3
"""Puts the app's Android libraries where Maven can use them, before `mvn` runs.

Maven puts no AAR on a class path, and AndroidX POMs name AAR dependencies without their type and with
hard version ranges, so plain Maven resolution of the graph fails. This step reads the graph from POMs
only (dependency:tree), takes the highest version of each group:artifact (as Gradle does), fetches each
once, unpacks each AAR's classes into a file repository under .deps/, and writes two aggregate POMs
(lorroto.deps:main and lorroto.deps:test) that pom.xml depends on. It also links the resources with
aapt (R classes of the library packages, the resources APK that Robolectric loads) and writes
Robolectric's test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile
from pathlib import Path

MAIN = """org.jetbrains.kotlin:kotlin-stdlib:2.2.21
androidx.compose.runtime:runtime-android:1.9.4
androidx.compose.ui:ui-android:1.9.4
androidx.compose.foundation:foundation-android:1.9.4
androidx.compose.animation:animation-android:1.9.4
androidx.compose.material3:material3-android:1.4.0
androidx.compose.material:material-icons-extended-android:1.7.8
androidx.activity:activity-compose:1.10.1
androidx.navigation:navigation-compose-android:2.9.4
androidx.lifecycle:lifecycle-runtime-compose-android:2.9.4
androidx.lifecycle:lifecycle-viewmodel-compose-android:2.9.4
androidx.core:core-ktx:1.16.0
androidx.datastore:datastore-preferences-android:1.1.7
androidx.credentials:credentials:1.3.0
com.google.android.libraries.identity.googleid:googleid:1.1.1
com.google.firebase:firebase-messaging:25.0.1
io.insert-koin:koin-android:4.1.1
io.insert-koin:koin-compose-android:4.1.1
io.insert-koin:koin-compose-viewmodel-android:4.1.1
io.ktor:ktor-client-okhttp-jvm:3.3.1
io.ktor:ktor-client-content-negotiation-jvm:3.3.1
io.ktor:ktor-serialization-kotlinx-json-jvm:3.3.1
io.coil-kt.coil3:coil-compose-android:3.1.0
io.coil-kt.coil3:coil-network-ktor3-android:3.1.0
org.jetbrains.kotlinx:kotlinx-coroutines-android:1.10.2
org.jetbrains.kotlinx:kotlinx-serialization-json-jvm:1.9.0
org.jetbrains.kotlinx:kotlinx-datetime-jvm:0.7.1""".split()
# Robolectric and JUnit are plain jars that pom.xml takes from Maven itself.
TEST = """androidx.compose.ui:ui-test-junit4-android:1.9.3
androidx.test:core:1.7.0
androidx.test.ext:junit:1.3.0""".split()
MAVEN_OWN = ("junit:", "org.hamcrest:", "org.robolectric:")
# Families that must share one version.
ALIGN = {"androidx.lifecycle": "2.9.4", "androidx.savedstate": "1.3.3"}
ROOT = Path(__file__).resolve().parent.parent
DEPS = ROOT / ".deps"
M2 = Path(os.environ.get("M2_REPO", Path.home() / ".m2" / "repository"))
GROUP = "lorroto.deps"


def mvn(pom, *goals):
    r = subprocess.run(["mvn", "-B", "-q", "-f", str(pom), *goals], capture_output=True, text=True)
    if r.returncode:
        sys.exit(f"mvn {' '.join(goals)} failed:\n{r.stdout[-4000:]}\n{r.stderr[-2000:]}")


def vkey(v):
    out = []
    for t in re.findall(r"\d+|[a-zA-Z]+", v):
        if t.isdigit():
            out.append((2, int(t), ""))
        else:
            rank = {"alpha": -4, "a": -4, "beta": -3, "b": -3, "rc": -2, "cr": -2, "m": -5, "snapshot": -1}.get(t.lower(), 0)
            out.append((1 if rank == 0 else 0, rank, t))
    return out + [(1, 0, "")]


def pom_xml(artifact, deps, packaging="jar", extra=""):
    items = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        + (f"<type>{t}</type>" if t else "") + (f"<scope>{s}</scope>" if s else "") + ex + "</dependency>\n"
        for g, a, v, t, s, ex in deps)
    return (f'<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
            f"<groupId>{GROUP}</groupId><artifactId>{artifact}</artifactId><version>1</version>"
            f"<packaging>{packaging}</packaging>{extra}<dependencies>\n{items}</dependencies></project>\n")


def align(ga, v):
    return ALIGN.get(ga) or ALIGN.get(ga.split(":")[0]) or v


def pom_path(g, a, v):
    return M2 / g.replace(".", "/") / a / v / f"{a}-{v}.pom"


def fetch_poms(gavs):
    """Downloads POMs (and their parents) only: no dependency of theirs is collected, so ranges can't clash."""
    todo = sorted({x for x in gavs if not pom_path(*x).exists()})
    if not todo:
        return
    work = DEPS / "poms"
    work.mkdir(parents=True, exist_ok=True)
    excl = "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
    (work / "pom.xml").write_text(pom_xml("poms", [(g, a, v, "pom", None, excl) for g, a, v in todo]))
    subprocess.run(["mvn", "-B", "-q", "-f", str(work / "pom.xml"), "dependency:resolve"], capture_output=True)


def read_pom(g, a, v):
    """Dependencies (compile and runtime, not optional) of one POM, with its parents' properties and management."""
    from xml.etree import ElementTree as ET
    props, managed, deps, chain = {}, {}, [], []
    cur = (g, a, v)
    while cur and pom_path(*cur).exists():
        root = ET.fromstring(re.sub(r'\sxmlns="[^"]+"', "", pom_path(*cur).read_text(), count=1))
        chain.append(root)
        par = root.find("parent")
        cur = (par.findtext("groupId"), par.findtext("artifactId"), par.findtext("version")) if par is not None else None
    for root in reversed(chain):
        for p in root.find("properties") or []:
            props[p.tag] = (p.text or "").strip()
    props.update({"project.version": v, "pom.version": v, "project.groupId": g})
    sub = lambda t: re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), (t or "").strip())
    for root in reversed(chain):
        for d in root.findall("dependencyManagement/dependencies/dependency"):
            managed[(sub(d.findtext("groupId")), sub(d.findtext("artifactId")))] = sub(d.findtext("version"))
    for d in chain[0].findall("dependencies/dependency") if chain else []:
        dg, da = sub(d.findtext("groupId")), sub(d.findtext("artifactId"))
        scope, opt = sub(d.findtext("scope")) or "compile", sub(d.findtext("optional"))
        dv = sub(d.findtext("version")) or managed.get((dg, da), "")
        if scope not in ("compile", "runtime") or opt == "true" or not dv or "$" in dv:
            continue
        dv = re.sub(r"^[\[(]([^,\])]*).*$", r"\1", dv)  # a hard range [x] or [x,y] gives x
        deps.append((dg, da, dv))
    return deps


def graph():
    """Highest version of every group:artifact reachable from the roots; scope main or test."""
    known, edges = {}, {}
    for scope, roots in (("main", MAIN), ("test", TEST)):
        for c in roots:
            g, a, v = c.split(":")
            known.setdefault(f"{g}:{a}", [align(f"{g}:{a}", v), scope])
    while True:
        todo = [(*ga.split(":"), v) for ga, (v, s) in known.items() if (ga, v) not in edges]
        if not todo:
            break
        fetch_poms(todo)
        for g, a, v in todo:
            edges[(f"{g}:{a}", v)] = read_pom(g, a, v)
            for dg, da, dv in edges[(f"{g}:{a}", v)]:
                ga = f"{dg}:{da}"
                dv = align(ga, dv)
                if ga not in known:
                    known[ga] = [dv, None]
                elif vkey(dv) > vkey(known[ga][0]) and ALIGN.get(ga) is None and ALIGN.get(dg) is None:
                    known[ga][0] = dv
    # scopes and reachability through the chosen versions only
    out = {}
    for scope, roots in (("main", MAIN), ("test", TEST)):
        stack = [":".join(c.split(":")[:2]) for c in roots]
        while stack:
            ga = stack.pop()
            if ga in out:
                continue
            if ga.startswith(MAVEN_OWN):
                continue
            out[ga] = [known[ga][0], scope]
            stack += [f"{dg}:{da}" for dg, da, dv in edges.get((ga, known[ga][0]), [])]
    return out


def packaging(g, a, v):
    pom = M2 / g.replace(".", "/") / a / v / f"{a}-{v}.pom"
    m = re.search(r"<packaging>(\w+)</packaging>", pom.read_text()) if pom.exists() else None
    p = m.group(1) if m else "jar"
    return "jar" if p == "bundle" else p


def fetch(known):
    """Downloads each artifact once (no transitive resolution) and returns its local file."""
    arts = {}
    for ga, (v, s) in known.items():
        g, a = ga.split(":")
        p = packaging(g, a, v)
        if p in ("jar", "aar"):
            arts[ga] = [g, a, v, p, s]
    # -jvm twins of -android artifacts carry the same classes
    for ga in list(arts):
        if ga.endswith("-jvm") and ga[:-4] + "-android" in arts:
            del arts[ga]
    work = DEPS / "fetch"
    work.mkdir(parents=True, exist_ok=True)
    excl = "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
    (work / "pom.xml").write_text(pom_xml("fetch", [(g, a, v, p, None, excl) for g, a, v, p, s in arts.values()]))
    mvn(work / "pom.xml", "dependency:resolve")
    return arts


def install(arts):
    repo = DEPS / "repo"
    res_dirs, packages = [], []
    shutil.rmtree(repo, ignore_errors=True)
    shutil.rmtree(M2 / GROUP.replace(".", "/"), ignore_errors=True)
    entries = {"main": [], "test": []}
    for ga, (g, a, v, p, s) in sorted(arts.items()):
        src = M2 / g.replace(".", "/") / a / v / f"{a}-{v}.{p}"
        name = f"{g}.{a}"
        out = repo / GROUP.replace(".", "/") / name / v
        out.mkdir(parents=True)
        jars = []
        if p == "aar":
            with zipfile.ZipFile(src) as z:
                names = z.namelist()
                for n in names:
                    if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                        jars.append(z.read(n))
                if any(n.startswith("res/") and not n.endswith("/") for n in names):
                    rd = DEPS / "res" / name
                    shutil.rmtree(rd, ignore_errors=True)
                    for n in names:
                        if n.startswith("res/") and not n.endswith("/"):
                            f = rd / n
                            f.parent.mkdir(parents=True, exist_ok=True)
                            f.write_bytes(fix_res(n, z.read(n)))
                    res_dirs.append(rd / "res")
                if "R.txt" in names and z.read("R.txt").strip():
                    m = re.search(rb'package="([\w.]+)"', z.read("AndroidManifest.xml"))
                    if m:
                        packages.append(m.group(1).decode())
        else:
            with zipfile.ZipFile(src) as z:
                if not any(n.endswith(".class") for n in z.namelist()):
                    continue  # metadata-only jars of multiplatform roots
            jars.append(src.read_bytes())
        for i, data in enumerate(jars):
            art = name if i == 0 else f"{name}.lib{i}"
            d = repo / GROUP.replace(".", "/") / art / v
            d.mkdir(parents=True, exist_ok=True)
            (d / f"{art}-{v}.jar").write_bytes(data)
            (d / f"{art}-{v}.pom").write_text(pom_xml(art, []).replace(f"<artifactId>{art}</artifactId><version>1</version>", f"<artifactId>{art}</artifactId><version>{v}</version>"))
            entries[s].append((GROUP, art, v, None, None, ""))
    for s, deps in entries.items():
        d = repo / GROUP.replace(".", "/") / s / "1"
        d.mkdir(parents=True)
        (d / f"{s}-1.pom").write_text(pom_xml(s, deps, "pom"))
    return res_dirs, packages


def fix_res(name, data):
    """Debian's aapt (v1) reads neither the <id name=".."/> shorthand nor attributes newer than API 29."""
    if not name.endswith(".xml"):
        return data
    text = data.decode("utf-8")
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r'<item type="id" name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = "\n".join(l for l in text.split("\n") if "android:lStar" not in l)
    return text.encode("utf-8")


def link(res_dirs, packages):
    gen = DEPS / "gen"
    shutil.rmtree(gen, ignore_errors=True)
    gen.mkdir(parents=True)
    cmd = ["aapt", "package", "-f", "-m", "-J", str(gen), "-M", str(ROOT / "src/main/AndroidManifest.xml"),
           "-S", str(ROOT / "src/main/res"), "--auto-add-overlay",
           "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", str(DEPS / "resources.ap_"),
           "--extra-packages", ":".join(sorted(set(packages)))]
    for d in res_dirs:
        cmd += ["-S", str(d)]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit("aapt failed:\n" + r.stderr[-6000:])
    shutil.rmtree(gen / "com/lorroto", ignore_errors=True)  # the first commit's R.java stays the app's R
    cfg = DEPS / "test-config/com/android/tools"
    cfg.mkdir(parents=True, exist_ok=True)
    assets = DEPS / "assets"
    assets.mkdir(exist_ok=True)
    (cfg / "test_config.properties").write_text(
        f"android_merged_manifest={ROOT / 'src/main/AndroidManifest.xml'}\n"
        f"android_resource_apk={DEPS / 'resources.ap_'}\n"
        f"android_merged_assets={assets}\n"
        "android_custom_package=com.lorroto\n")


if __name__ == "__main__":
    known = graph()
    arts = fetch(known)
    link(*install(arts))
    print(f"prep: {len(arts)} artifacts, {sum(1 for a in arts.values() if a[3] == 'aar')} AARs")

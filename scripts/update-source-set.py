#!/usr/bin/env python3
"""Finds the largest set of src/main/java files that compiles on its own (with the libraries,
stubs/ and the generated R) and writes it into pom.xml between the source-set markers.
Files with errors drop out, then the files that need them, until what is left compiles."""
import os, re, subprocess, sys, collections, fcntl, tempfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
build = os.path.abspath(os.environ.get("BUILD_DIR", "target"))
os.makedirs(build, exist_ok=True)
lock = open("/tmp/update-source-set.lock", "w")
fcntl.flock(lock, fcntl.LOCK_EX)
subprocess.run(["mvn", "-q", "-B", "-Dbuild.dir=" + build, "process-sources", "dependency:build-classpath",
                "-Dmdep.outputFile=" + build + "/classpath.txt"], check=True, stdout=subprocess.DEVNULL)
cp = open(build + "/classpath.txt").read().strip() + ":" + build + "/imagezoom/classes.jar"
work = tempfile.mkdtemp(dir=build)
always = [os.path.join(d, f) for top in ("stubs/java", build + "/generated-sources/r")
          for d, _, fs in os.walk(top) for f in fs if f.endswith(".java")]
files = sorted(os.path.join(d, f) for d, _, fs in os.walk("src/main/java") for f in fs if f.endswith(".java"))
err = re.compile(r"^(\S+\.java):\d+: error:", re.M)
while True:
    with open(work + "/sources.txt", "w") as out:
        out.write("\n".join(files + always))
    run = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "--release", "17", "-proc:none",
                          "-Xmaxerrs", "100000", "-d", work + "/classes", "-cp", cp, "@" + work + "/sources.txt"],
                         capture_output=True, text=True)
    bad = set(err.findall(run.stdout + run.stderr))
    if not bad:
        break
    outside = [b for b in bad if not b.startswith("src/main/java/")]
    if outside:
        sys.exit("errors outside src/main/java:\n" + "\n".join(outside))
    files = [f for f in files if f not in bad]
    print(f"dropped {len(bad)}, {len(files)} left", file=sys.stderr)

rel = [f[len("src/main/java/"):] for f in files]
by_dir = collections.defaultdict(list)
for r in rel:
    by_dir[os.path.dirname(r)].append(r)
lines = []
for d in sorted(by_dir):
    present = [f for f in os.listdir(os.path.join("src/main/java", d)) if f.endswith(".java")]
    if len(present) == len(by_dir[d]):
        lines.append(f"{d}/*.java")
    else:
        lines.extend(sorted(by_dir[d]))
stub_dirs = sorted({os.path.dirname(os.path.relpath(f, "stubs/java")) for f in always if f.startswith("stubs/java/")})
lines += [f"{d}/*.java" for d in stub_dirs]
block = "".join(f"            <include>{l}</include>\n" for l in lines)
pom = open("pom.xml").read()
pom = re.sub(r"(<!-- source-set:begin -->\n).*?(\s*<!-- source-set:end -->)",
             lambda m: m.group(1) + block.rstrip("\n") + m.group(2), pom, flags=re.S)
open("pom.xml", "w").write(pom)
print(f"{len(rel)} compiling files in the build set ({len(lines)} include lines)")

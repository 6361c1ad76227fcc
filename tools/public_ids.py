#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml and public.xml so that aapt gives every resource that res/
defines the id it has in the committed R.java. Run from the project's root after adding resources."""
import glob, os, re

RES = "src/main/res"
r_java = open("src/main/java/com/pellarel/muslim/R.java").read()
ids = {}
for block in re.finditer(r"class (\w+) \{(.*?)\n    \}", r_java, re.S):
    for name, value in re.findall(r"int (\w+)=(0x[0-9a-f]+);", block.group(2)):
        ids[(block.group(1), name)] = value

defined = set()
used_ids = set()
for path in glob.glob(RES + "/*/*"):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    name = os.path.splitext(os.path.basename(path))[0]
    text = open(path, encoding="utf-8", errors="replace").read() if path.endswith(".xml") else ""
    used_ids.update(re.findall(r"@\+id/(\w+)", text))
    if folder != "values":
        defined.add((folder, name.split(".")[0]))
        continue
    if name in ("public", "ids"):
        continue
    for tag, res in re.findall(r"<([\w-]+)\s+name=\"([\w.]+)\"", text):
        kind = {"string-array": "array", "integer-array": "array", "declare-styleable": None,
                "item": None, "eat-comment": None}.get(tag, tag)
        if kind:
            defined.add((kind, res.replace(".", "_")))

defined.update(("id", name) for name in used_ids)
with open(RES + "/values/ids.xml", "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(used_ids):
        if ("id", name) in ids:
            out.write('    <item type="id" name="%s"/>\n' % name)
    out.write("</resources>\n")
with open(RES + "/values/public.xml", "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined):
        if (kind, name) in ids:
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, ids[(kind, name)]))
    out.write("</resources>\n")
missing = sorted("%s/%s" % k for k in defined if k not in ids and k[0] != "styleable")
if missing:
    print("not in R.java (aapt gives these new ids): " + ", ".join(missing))

#!/usr/bin/env python3
"""Recomputes the pom's list of files that do not compile yet, and the README's copy of it
(and the README's list of the stand-ins under stubs/, each with the first line of its comment).

Run after `mvn -q generate-sources` (it needs R.java and the AAR classes in target/). It compiles
src/main/java and stubs/ with javac, drops every file with an error, and repeats until the rest
compiles; the dropped files go between the EXCLUDES markers of pom.xml and README.md.
A reason already written in the README for a file is kept; a new one reads "not compiling yet".
"""
import os, re, subprocess, sys

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'], check=True,
               stdout=subprocess.DEVNULL)
# the AARs' own jars, not target/classes: classes compiled earlier there would hide a failing file
import glob
cp = ':'.join(sorted(glob.glob('target/aar/unpacked/*/classes.jar') + glob.glob('target/aar/unpacked/*/libs/*.jar'))
              + [open('target/cp.txt').read().strip()])
roots = ['src/main/java', 'stubs']
srcs = [os.path.join(d, f) for r in roots + ['target/generated-sources/aapt'] if os.path.isdir(r)
        for d, _, fs in os.walk(r) for f in fs if f.endswith('.java')]
import shutil
shutil.rmtree('target/javac-check', ignore_errors=True)
excl = set()
while True:
    cur = [s for s in srcs if s not in excl]
    open('target/javac-files.txt', 'w').write('\n'.join(cur))
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '-proc:none',
                        '-d', 'target/javac-check', '-cp', cp, '@target/javac-files.txt'],
                       capture_output=True, text=True)
    bad = set(re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M))
    if not bad:
        break
    excl |= bad
rel = sorted(re.sub(r'^(src/main/java|stubs)/', '', f) for f in excl)
readme = open('README.md').read()
old = dict(re.findall(r'^- `([^`]+)`: (.*)$', readme, re.M))
pom = open('pom.xml').read()
pom = re.sub(r'(<!--EXCLUDES-->\n).*?(\s*</excludes>)', lambda m: m.group(1) + ''.join(
    f'            <exclude>{f}</exclude>\n' for f in rel).rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
readme = re.sub(r'(<!--EXCLUDES-->\n).*?(<!--/EXCLUDES-->)', lambda m: m.group(1) + ''.join(
    f'- `{f}`: {old.get(f, "not compiling yet")}\n' for f in rel) + m.group(2), readme, flags=re.S)
stubs = sorted(os.path.join(d, f) for d, _, fs in os.walk('stubs') for f in fs if f.endswith('.java'))
def what(f):
    for line in open(f):
        if line.strip().startswith(('//', '/*', '*')) and len(line.strip()) > 3:
            return line.strip().lstrip('/*').strip()
    return ''
readme = re.sub(r'(<!--STUBS-->\n).*?(<!--/STUBS-->)', lambda m: m.group(1) + ''.join(
    f'- `{f}`: {what(f)}\n' for f in stubs) + m.group(2), readme, flags=re.S)
open('README.md', 'w').write(readme)
print(f'{len(cur)} files compile, {len(rel)} excluded')

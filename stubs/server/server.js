// Stand-in for the GalmeVik web API and gateway, which can't be had here.
// It serves both from one data file: node server.js [DATA.json] [PORT]
'use strict';
const http = require('http');
const zlib = require('zlib');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

const file = process.argv[2] || path.join(__dirname, 'data.json');
const port = Number(process.argv[3] || 8787);
const data = JSON.parse(fs.readFileSync(file, 'utf8'));
const maps = data.maps || {};
const device = data.device || { interval: 5, expiresIn: 600 };

const devices = new Map(); // deviceCode -> {userCode, created, lastPoll, approved}
const userCodes = new Map(); // userCode -> deviceCode
const tokens = new Set(); // valid bearer tokens
const versions = new Map(); // "map/world/cx/cz" -> version, 1 when absent

for (const [id, m] of Object.entries(maps)) m.id = id;

// Single-block overrides per world, grouped by chunk: "cx,cz" -> Map("x,y,z" -> [x, y, z, state]).
for (const m of Object.values(maps)) {
  for (const w of m.worlds || []) {
    w.overrides = new Map();
    for (const b of w.blocks || []) setBlock(w, b.x, b.y, b.z, b.state);
  }
}

function setBlock(w, x, y, z, state) {
  const ck = (x >> 4) + ',' + (z >> 4);
  if (!w.overrides.has(ck)) w.overrides.set(ck, new Map());
  w.overrides.get(ck).set(x + ',' + y + ',' + z, [x, y, z, state]);
}

const rand = (n) => crypto.randomBytes(n).toString('hex');
const userCode = () => {
  const abc = 'BCDFGHJKLMNPQRSTVWXZ';
  let s = '';
  for (const b of crypto.randomBytes(8)) s += abc[b % abc.length];
  return s.slice(0, 4) + '-' + s.slice(4);
};

const world = (m, name) => (m.worlds || []).find((w) => w.name === name);
const inRange = (w, cx, cz) => cx >= w.chunks.minX && cx <= w.chunks.maxX && cz >= w.chunks.minZ && cz <= w.chunks.maxZ;
const vkey = (m, w, cx, cz) => m.id + '/' + w.name + '/' + cx + '/' + cz;
const version = (m, w, cx, cz) => versions.get(vkey(m, w, cx, cz)) || 1;
const playerCount = (m) => (m.worlds || []).reduce((n, w) => n + (w.players || []).length, 0);

function layerAt(w, y) {
  if (y < w.minY || y > w.maxY) return 'minecraft:air';
  let top = w.minY;
  for (const [state, n] of w.layers || []) {
    top += n;
    if (y < top) return state;
  }
  return 'minecraft:air';
}

// {world, cx, cz, version, minY, sections, palette, data, biomePalette, biomes}, built from the data.
function snapshot(m, w, cx, cz) {
  const base = Math.floor(w.minY / 16);
  const count = Math.floor(w.maxY / 16) - base + 1;
  const palette = ['minecraft:air'];
  const index = new Map([['minecraft:air', 0]]);
  const idx = (s) => {
    if (!index.has(s)) index.set(s, palette.push(s) - 1);
    return index.get(s);
  };
  const secs = [];
  for (let s = 0; s < count; s++) secs.push(new Uint16Array(4096));
  for (let s = 0; s < count; s++) {
    for (let y = 0; y < 16; y++) secs[s].fill(idx(layerAt(w, (base + s) * 16 + y)), y * 256, y * 256 + 256);
  }
  for (const [x, y, z, state] of (w.overrides.get(cx + ',' + cz) || new Map()).values()) {
    if (y < w.minY || y > w.maxY) continue;
    const s = Math.floor(y / 16) - base;
    secs[s][((y & 15) * 16 + (z & 15)) * 16 + (x & 15)] = idx(state);
  }
  const sections = [];
  const bufs = [];
  secs.forEach((sec, s) => {
    if (!sec.some((v) => v !== 0)) return;
    sections.push(s);
    const buf = Buffer.alloc(8192);
    sec.forEach((v, i) => buf.writeUInt16LE(v, i * 2));
    bufs.push(buf);
  });
  return {
    world: w.name, cx, cz, version: version(m, w, cx, cz), minY: w.minY, sections, palette,
    data: zlib.deflateSync(Buffer.concat(bufs)).toString('base64'),
    biomePalette: [w.biome || 'minecraft:plains'],
    biomes: Buffer.alloc(64 * sections.length).toString('base64'),
  };
}

// Snapshot for a chunk in the world's range, unload for one outside; known: Set of "cx,cz,version".
function sendChunk(socket, m, w, cx, cz, known) {
  if (!inRange(w, cx, cz)) return socket.emit('world:chunk:unload', { world: w.name, cx, cz });
  if (known && known.has(cx + ',' + cz + ',' + version(m, w, cx, cz))) return;
  socket.emit('world:chunk:snapshot', snapshot(m, w, cx, cz));
}

const players = (w) => (w.players || []).map((p) => ({ ...p, world: w.name }));

function mapInfo(m, access) {
  return {
    id: m.id, name: m.name, url: m.url, public: !!m.public, online: !!m.online,
    players: playerCount(m), minecraftVersion: m.minecraftVersion ?? null, access,
  };
}

// ---- HTTP ----

function send(res, status, body, type = 'application/json') {
  const text = type === 'application/json' ? JSON.stringify(body) : body;
  res.writeHead(status, { 'Content-Type': type + '; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
  res.end(text);
}
const fail = (res, status, error) => send(res, status, { error });

function readBody(req) {
  return new Promise((resolve, reject) => {
    if (req.rawBody) {
      try {
        return resolve(req.rawBody.length ? JSON.parse(req.rawBody.toString('utf8')) : {});
      } catch (e) {
        return reject(new Error('bad_json'));
      }
    }
    let text = '';
    req.setEncoding('utf8');
    req.on('data', (c) => {
      text += c;
      if (text.length > 1e6) reject(new Error('too_large'));
    });
    req.on('end', () => {
      try {
        resolve(text ? JSON.parse(text) : {});
      } catch (e) {
        reject(new Error('bad_json'));
      }
    });
  });
}

function bearer(req) {
  const m = /^Bearer (\S+)$/.exec(req.headers.authorization || '');
  return m && tokens.has(m[1]) ? m[1] : null;
}

function baseOf(req) {
  const host = req.headers.host || '';
  return 'http://' + (/^[A-Za-z0-9.\-:[\]]+$/.test(host) ? host : '127.0.0.1:' + port);
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://x');
  const p = url.pathname;
  const base = baseOf(req);
  let r;
  if (req.method === 'POST' && p === '/api/launcher/device') {
    const code = rand(20);
    const user = userCode();
    devices.set(code, { userCode: user, created: Date.now(), lastPoll: 0, approved: false });
    userCodes.set(user, code);
    return send(res, 200, {
      deviceCode: code, userCode: user, verificationUri: base + '/device',
      verificationUriComplete: base + '/device?code=' + encodeURIComponent(user),
      interval: device.interval, expiresIn: device.expiresIn,
    });
  }
  if (req.method === 'GET' && p === '/device') {
    const user = (url.searchParams.get('code') || '').toUpperCase();
    const d = devices.get(userCodes.get(user));
    if (!d) return send(res, 404, 'Unknown code.\n', 'text/plain');
    if (Date.now() - d.created > device.expiresIn * 1000) return send(res, 410, 'This code has expired.\n', 'text/plain');
    d.approved = true;
    return send(res, 200, 'Device ' + user + ' approved. You can go back to the game.\n', 'text/plain');
  }
  if (req.method === 'POST' && p === '/api/launcher/token') {
    const body = await readBody(req);
    const d = devices.get(body.deviceCode);
    if (!d) return fail(res, 400, 'invalid_grant');
    const now = Date.now();
    if (now - d.created > device.expiresIn * 1000) return fail(res, 400, 'expired_token');
    const last = d.lastPoll;
    d.lastPoll = now;
    if (last && now - last < device.interval * 1000) return fail(res, 400, 'slow_down');
    if (!d.approved) return fail(res, 400, 'authorization_pending');
    devices.delete(body.deviceCode);
    userCodes.delete(d.userCode);
    const token = rand(32);
    tokens.add(token);
    return send(res, 200, { token });
  }
  if (req.method === 'DELETE' && p === '/api/launcher/session') {
    const t = bearer(req);
    if (!t) return fail(res, 401, 'unauthorized');
    tokens.delete(t);
    res.writeHead(204);
    return res.end();
  }
  if (req.method === 'GET' && p === '/api/me/maps') {
    if (!bearer(req)) return fail(res, 401, 'unauthorized');
    const list = Object.values(maps).filter((m) => m.access).map((m) => mapInfo(m, m.access));
    return send(res, 200, { admin: !!data.admin, gateway: base, maps: list });
  }
  if (req.method === 'GET' && (r = /^\/api\/servers\/([^/]+)\/card$/.exec(p))) {
    const m = maps[decodeURIComponent(r[1])];
    if (!m || !m.public) return fail(res, 404, 'not_found');
    return send(res, 200, { map: mapInfo(m, 'public'), gateway: base });
  }
  if (req.method === 'GET' && p === '/api/auth/ws-token') {
    const t = bearer(req);
    if (!t) return fail(res, 401, 'unauthorized');
    const token = rand(24);
    return send(res, 200, { token });
  }
  if (req.method === 'POST' && (r = /^\/control\/([^/]+)\/(emit|block)$/.exec(p))) {
    const m = maps[decodeURIComponent(r[1])];
    if (!m) return fail(res, 404, 'not_found');
    const body = await readBody(req);
    const room = web.adapter.rooms.get(m.id);
    if (r[2] === 'emit') {
      if (typeof body.event !== 'string' || !body.event) return fail(res, 400, 'bad_event');
      web.to(m.id).emit(body.event, body.body ?? {});
      return send(res, 200, { sent: room ? room.size : 0 });
    }
    const w = world(m, body.world);
    const { x, y, z, state } = body;
    if (!w) return fail(res, 404, 'unknown_world');
    if (![x, y, z].every(Number.isInteger) || typeof state !== 'string') return fail(res, 400, 'bad_block');
    const cx = x >> 4;
    const cz = z >> 4;
    if (y < w.minY || y > w.maxY || !inRange(w, cx, cz)) return fail(res, 400, 'out_of_range');
    const baseVersion = version(m, w, cx, cz);
    setBlock(w, x, y, z, state);
    versions.set(vkey(m, w, cx, cz), baseVersion + 1);
    web.to(m.id).emit('world:chunk:delta', {
      world: w.name, cx, cz, baseVersion, version: baseVersion + 1, changes: [[x & 15, y, z & 15, state]],
    });
    return send(res, 200, { version: baseVersion + 1 });
  }
  return fail(res, 404, 'not_found');
}

const server = http.createServer((req, res) => {
  handle(req, res).catch((e) => fail(res, 400, e.message || 'bad_request'));
});

// ---- Gateway (socket.io namespace /web) ----

const io = new Server(server, { destroyUpgrade: false });

// Java's HTTP client asks plain requests to upgrade to HTTP/2 (h2c); those are answered as HTTP/1.1,
// only websocket upgrades go to socket.io.
server.on('upgrade', (req, socket, head) => {
  if ((req.headers.upgrade || '').toLowerCase() === 'websocket') return;
  const res = new http.ServerResponse(req);
  res.assignSocket(socket);
  res.on('finish', () => socket.end());
  const length = Number(req.headers['content-length'] || 0);
  let body = head;
  const go = () => {
    req.rawBody = body.subarray(0, length);
    handle(req, res).catch((e) => fail(res, 400, e.message || 'bad_request'));
  };
  if (body.length >= length) return go();
  socket.on('data', function more(c) {
    body = Buffer.concat([body, c]);
    if (body.length >= length) {
      socket.off('data', more);
      go();
    }
  });
});
const web = io.of('/web');

web.use((socket, next) => {
  const auth = socket.handshake.auth || {};
  const m = maps[auth.serverId];
  if (!m) return next(new Error('unknown_server'));
  if (m.offline) return next(new Error('offline'));
  socket.data.map = m;
  next();
});

web.on('connection', (socket) => {
  const m = socket.data.map;
  socket.join(m.id);
  socket.emit('server:status', {
    restricted: !!m.restricted,
    worlds: (m.worlds || []).map((w) => ({
      name: w.name, environment: w.environment, minY: w.minY, maxY: w.maxY, spawn: w.spawn, border: w.border,
    })),
  });

  socket.on('map:subscribe', (q) => {
    const w = q && world(m, q.world);
    if (!w || !Number.isInteger(q.cx) || !Number.isInteger(q.cz)) return;
    const radius = Math.max(0, Math.min(64, Number(q.radius) || 0));
    const known = new Set((Array.isArray(q.known) ? q.known : []).map((k) => Array.isArray(k) && k.join(',')));
    const R = Math.floor(radius + 0.5);
    const circle = [];
    for (let dx = -R; dx <= R; dx++) {
      for (let dz = -R; dz <= R; dz++) if (Math.hypot(dx, dz) <= radius + 0.5) circle.push([dx, dz]);
    }
    circle.sort((a, b) => a[0] * a[0] + a[1] * a[1] - (b[0] * b[0] + b[1] * b[1]));
    for (const [dx, dz] of circle) sendChunk(socket, m, w, q.cx + dx, q.cz + dz, known);
    console.log('subscribe ' + m.id + '/' + w.name + ' ' + q.cx + ' ' + q.cz + ' radius ' + radius + ' known ' + known.size);
    socket.emit('player:snapshot', { world: w.name, players: players(w) });
    socket.emit('mob:update', { world: w.name, mobs: w.mobs || [] });
    if (w.time) socket.emit('world:time', { world: w.name, ...w.time });
  });

  socket.on('map:chunks:request', (q) => {
    const w = q && world(m, q.world);
    if (!w || !Array.isArray(q.chunks)) return;
    console.log('request ' + m.id + '/' + w.name + ' ' + q.chunks.length + ' chunks');
    for (const c of q.chunks.slice(0, 1024)) {
      if (Array.isArray(c) && Number.isInteger(c[0]) && Number.isInteger(c[1])) sendChunk(socket, m, w, c[0], c[1]);
    }
  });

  socket.on('map:players:list', (q, ack) => {
    if (typeof q === 'function') ack = q;
    if (typeof ack !== 'function') return;
    ack({ players: (m.worlds || []).flatMap(players).map(({ uuid, name, world }) => ({ uuid, name, world })) });
  });
});

server.listen(port, '127.0.0.1', () => console.log('listening on http://127.0.0.1:' + port));

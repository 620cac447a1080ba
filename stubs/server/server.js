/*
 * Stand-in for the magazine's backend and the AWS services the app talks to, on this machine:
 * the REST API of ApiServices under /cdn (the cached service) and /api (the normal one),
 * DynamoDB (GetItem, Query) and Kinesis (PutRecord, printing each record) on POST /, S3
 * GetObject (path style), the edition files, the web payment page (it always declines), the
 * news feed, the articles and the other magazines. Every answer is computed from data.json;
 * users, purchases and subscriptions added while it runs live in memory. Port and key come from
 * the app's settings resource. Run: node stubs/server/server.js
 */
'use strict';
const http = require('http');
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');

const settings = fs.readFileSync(path.join(__dirname, '../../src/main/res/values/settings.xml'), 'utf8');
const setting = (name) => new RegExp(`name="${name}">([^<]*)<`).exec(settings)[1];
const BASE = setting('server_url');
const KEY = setting('key_a');
const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const PAGE_SIZE = 4;
const DAY = 86400;
const now = () => Math.floor(Date.now() / 1000);

// RNCryptor v3 (what JNCryptor reads): version, options, salts, iv, AES-256-CBC, HMAC-SHA256.
const kdf = (password, salt) => crypto.pbkdf2Sync(password, salt, 10000, 32, 'sha1');
function encrypt(text, salt) {
  const password = KEY + salt;
  const encSalt = crypto.randomBytes(8), hmacSalt = crypto.randomBytes(8), iv = crypto.randomBytes(16);
  const cipher = crypto.createCipheriv('aes-256-cbc', kdf(password, encSalt), iv);
  const body = Buffer.concat([Buffer.from([3, 1]), encSalt, hmacSalt, iv, cipher.update(text, 'utf8'), cipher.final()]);
  const hmac = crypto.createHmac('sha256', kdf(password, hmacSalt)).update(body).digest();
  return Buffer.concat([body, hmac]).toString('base64');
}
function decrypt(base64, salt) {
  const raw = Buffer.from(base64, 'base64'), password = KEY + salt;
  const body = raw.subarray(0, raw.length - 32);
  const hmac = crypto.createHmac('sha256', kdf(password, raw.subarray(10, 18))).update(body).digest();
  if (!crypto.timingSafeEqual(hmac, raw.subarray(raw.length - 32))) throw new Error('bad hmac');
  const decipher = crypto.createDecipheriv('aes-256-cbc', kdf(password, raw.subarray(2, 10)), raw.subarray(18, 34));
  return Buffer.concat([decipher.update(body.subarray(34)), decipher.final()]).toString('utf8');
}

const published = (magId, special) => data.issues.filter((i) => i.mag_id === magId && i.published === '1' && (special === undefined || i.special === special));
const newestFirst = (list) => list.slice().sort((a, b) => b.editionPublished - a.editionPublished);
const edition = (id) => data.issues.find((i) => i.editionId === id);
const userById = (id) => data.users.find((u) => u.user_id === id);
const latest = (magId) => Math.max(...published(magId, '0').map((i) => +i.editionPublished));

function format(issue) {
  const f = issue.format, id = issue.editionId;
  const out = {is_sei: f.is_sei || '0', issthree: f.issthree || '0', format_type: '1', number_pages: f.pages};
  if (f.issthree === '1') {
    out.path = encrypt(`${issue.mag_id}/${id}/issue.pdf`, id);
    out.bucketname = encrypt(data.bucket, id);
  } else if (f.is_sei === '1') {
    out.path = encrypt(`${BASE}/cdn/sei/${id}`, id);
  } else {
    out.path = encrypt(`${BASE}/cdn/files/${issue.mag_id}/${id}/issue.pdf`, id);
  }
  return out;
}
const issueJson = (i) => ({editionId: i.editionId, editionName: i.editionName, editionPublished: i.editionPublished,
  editionPrice: i.editionPrice, editionDescription: i.editionDescription, formats: [format(i)]});
const issuePage = (magId, list) => ({mag_iss_ver: data.issue_version[magId], edt_details: list.map(issueJson)});

/** The edition's file: a small PDF-like document of about 1.2 KB a page. */
function editionFile(issue) {
  const head = `%PDF-1.4\n% ${data.meta[issue.mag_id].mag_name} - ${issue.editionName}\n`;
  return Buffer.concat([Buffer.from(head), Buffer.alloc(+issue.format.pages * 1200, `% page of ${issue.editionName}\n`)]);
}

/** Whether the user may download the edition: free, bought, or inside a subscription. */
function hasAccess(user, issue) {
  return issue.editionPrice.toLowerCase().includes('free')
    || data.purchases.some((p) => p.uuid === user.uuid && p.edition_id === issue.editionId)
    || data.subscriptions.some((s) => s.uuid === user.uuid && s.mag_id === issue.mag_id
      && +issue.editionPublished > s.start_date && +issue.editionPublished < s.end_date);
}

/** A subscription of months from the current (latest) edition on. */
function subscribe(user, magId, months, kind) {
  const start = latest(magId) - 1;
  const sub = {uuid: user.uuid, mag_id: magId, start_date: start, end_date: Math.max(start, now()) + months * 31 * DAY, ad_dt: now(), kind};
  data.subscriptions.push(sub);
  return sub;
}
const MONTHS = {6: 12, 5: 6, 4: 3, 2: 1};

const userJson = (u) => ({user_id: encrypt(u.user_id, ''), uuid: encrypt(u.uuid, ''), email: u.email, is_publisher: u.is_publisher, country_code: u.country_code});
const page = (title, body) => `<html><head><title>${title}</title></head><body><h1>${title}</h1>${body}</body></html>`;

const routes = {
  'GET magazine/meta': (q) => [data.meta[q.mag_id]].filter(Boolean),
  'GET magazine/issues': (q) => issuePage(q.mag_id, newestFirst(published(q.mag_id, '0'))
    .filter((i) => !q.first_issue_date || +i.editionPublished < +q.first_issue_date).slice(0, PAGE_SIZE)),
  'GET magazine/special_issues': (q) => issuePage(q.mag_id, newestFirst(published(q.mag_id, '1'))),
  'GET magazine/pub_issues': (q) => {
    const user = userById(q.publisher_id);
    if (!user || user.is_publisher !== '1') return [403, {message: 'Not a publisher'}];
    return issuePage(q.mag_id, newestFirst(data.issues.filter((i) => i.mag_id === q.mag_id && i.special === '0')));
  },
  'GET magazine/banners': (q) => data.banners.filter((b) => b.mag_id === q.mag_id && (q.flag === '1' || edition(b.edition_id).published === '1')),
  'GET magazine/other_magazines': (q) => (data.other_magazines[q.mag_id] || [])
    .map((m) => ({title: m.title, url: `https://play.google.com/store/apps/details?id=${m.package}`})),
  'GET magazine/articles': (q) => (data.articles[q.mag_id] || []).map((a) => ({title: a.title, url: `${BASE}/cdn/article?id=${a.id}`})),
  'GET article': (q) => {
    const a = Object.values(data.articles).flat().find((x) => x.id === q.id);
    return a ? [200, page(a.title, `<p>${a.body}</p>`), 'text/html'] : [404, {message: 'No such article'}];
  },
  'GET feed': (q) => (data.feeds[q.feed_id] || []).map((n) => ({title: n.title, url: `${BASE}/cdn/feed/item?feed_id=${q.feed_id}&id=${n.id}`})),
  'GET feed/item': (q) => {
    const n = (data.feeds[q.feed_id] || []).find((x) => x.id === q.id);
    return n ? [200, page(n.title, `<p>${n.body}</p>`), 'text/html'] : [404, {message: 'No such item'}];
  },
  'POST user/login': (q) => {
    const u = data.users.find((x) => x.email === q.email && x.password === q.password);
    return u ? userJson(u) : {message: 'Wrong email or password'};
  },
  'POST user/guest_login': (q) => {
    const id = String(Math.max(...data.users.map((u) => +u.user_id)) + 1);
    const u = {user_id: id, uuid: `g-${id}`, email: '', password: null, is_publisher: '0', country_code: q.country_code || '', udid: q.udid, token: q.token};
    data.users.push(u);
    return userJson(u);
  },
  'GET user/is_purchased': (q) => {
    const user = userById(q.user_id), issue = edition(q.issue_id);
    if (!user || !issue) return [{result: '-1'}];
    if (!hasAccess(user, issue)) return [{result: '0'}];
    return [issue.format.is_sei === '1' ? {result: '1', fp: issue.format.sei_fp, pw: issue.format.sei_pw} : {result: '1'}];
  },
  'POST purchase/issue': (q) => {
    const user = userById(q.user_id), issue = edition(q.issue_id);
    if (!user || !issue) return {flag: '0', message: 'Unknown user or edition'};
    data.purchases.push({uuid: user.uuid, mag_id: issue.mag_id, edition_id: issue.editionId, ad_dt: now()});
    return {flag: '1'};
  },
  'POST purchase/subscription': (q) => {
    const user = userById(q.user_id);
    if (!user || !MONTHS[q.sub_id] || !data.meta[q.mag_id]) return {flag: '0', message: 'Unknown user or subscription'};
    subscribe(user, q.mag_id, MONTHS[q.sub_id], 'paid');
    return {flag: '1'};
  },
  'POST purchase/free_trial': (q) => {
    const user = userById(q.user_id);
    if (!user || !data.meta[q.mag_id]) return {flag: '0', message: 'Unknown user'};
    if (data.subscriptions.some((s) => s.uuid === user.uuid && s.mag_id === q.mag_id && s.kind === 'trial'))
      return {flag: '0', message: 'You have already claimed your free month'};
    const sub = subscribe(user, q.mag_id, 1, 'trial');
    return {flag: '1', start_date: String(sub.start_date), end_date: String(sub.end_date), message: 'Your free month has started'};
  },
  'GET pay': (q) => [200, page('Payment', `<p>${q.editionPrice}</p><form action="${BASE}/api/pay/submit" method="post">`
    + '<input name="card" placeholder="Card number"><button type="submit">Pay</button></form>'), 'text/html'],
  'POST pay/submit': () => [302, '', 'text/plain', {Location: `${BASE}/api/pay/result?status=declined`}],
  'GET pay/result': (q) => [200, page('Payment', `<p>Payment ${q.status}</p>`), 'text/html'],
};

// DynamoDB's JSON protocol on the tables magazines, purchases and subscriptions.
const toAttr = (v) => (typeof v === 'number' ? {N: String(v)} : {S: String(v)});
const fromAttr = (a) => (a.N !== undefined ? +a.N : a.S);
const item = (o) => Object.fromEntries(Object.entries(o).filter(([, v]) => v !== undefined && v !== null).map(([k, v]) => [k, toAttr(v)]));
function table(name) {
  if (name === 'magazines') return Object.values(data.magazines).map((m) => ({...m, an_lid: String(latest(m.mag_id)),
    an_fid: String(Math.min(...published(m.mag_id, '0').map((i) => +i.editionPublished)))}));
  return name === 'purchases' ? data.purchases : name === 'subscriptions' ? data.subscriptions : null;
}
function matches(row, expression, values) {
  return !expression || expression.split(/\s+AND\s+/i).every((part) => {
    const [, field, op, ref] = /^\s*(\w+)\s*(=|<>|<=|>=|<|>)\s*(:\w+)\s*$/.exec(part);
    const a = row[field], b = fromAttr(values[ref]);
    return {'=': a == b, '<>': a != b, '<': a < b, '>': a > b, '<=': a <= b, '>=': a >= b}[op];
  });
}
let sequence = 0;
const aws = {
  'DynamoDB_20120810.GetItem': (r) => {
    const [[k, v]] = Object.entries(r.Key);
    const found = (table(r.TableName) || []).find((row) => String(row[k]) === String(fromAttr(v)));
    return found ? {Item: item(found)} : {};
  },
  'DynamoDB_20120810.Query': (r) => {
    const rows = (table(r.TableName) || []).filter((row) => matches(row, r.KeyConditionExpression, r.ExpressionAttributeValues)
      && matches(row, r.FilterExpression, r.ExpressionAttributeValues));
    return {Items: rows.map(item), Count: rows.length, ScannedCount: rows.length};
  },
  'Kinesis_20131202.PutRecord': (r) => {
    console.log(`kinesis ${r.StreamName} ${Buffer.from(r.Data, 'base64').toString('utf8')}`);
    return {SequenceNumber: String(++sequence), ShardId: 'shardId-000000000000'};
  },
};

function send(res, status, body, type, headers) {
  const buffer = Buffer.isBuffer(body) ? body : Buffer.from(typeof body === 'string' ? body : JSON.stringify(body));
  res.writeHead(status, {'Content-Type': type || 'application/json', 'Content-Length': buffer.length, ...headers});
  res.end(buffer);
}
const sendFile = (res, buffer) => send(res, 200, buffer, 'application/pdf', {ETag: `"${crypto.createHash('md5').update(buffer).digest('hex')}"`});

function handle(req, res, body) {
  const url = new URL(req.url, BASE);
  const parts = url.pathname.split('/').filter(Boolean).map(decodeURIComponent);
  const target = req.headers['x-amz-target'];
  if (target) {
    if (!aws[target]) return send(res, 400, {__type: 'UnknownOperationException'});
    return send(res, 200, aws[target](JSON.parse(body || '{}')), 'application/x-amz-json-1.0');
  }
  if (parts[0] === data.bucket) {
    const [mag, id] = parts.slice(1);
    const issue = edition(id);
    return issue && issue.mag_id === mag && issue.format.issthree === '1' ? sendFile(res, editionFile(issue)) : send(res, 404, 'NoSuchKey', 'text/plain');
  }
  const rest = parts.slice(1);
  if (rest[0] === 'files') {
    const issue = edition(rest[2]);
    return issue && !issue.format.is_sei && !issue.format.issthree ? sendFile(res, editionFile(issue)) : send(res, 404, {message: 'No such file'});
  }
  if (rest[0] === 'sei') {
    const issue = edition(rest[1]);
    let fp = '';
    try { fp = decrypt(url.pathname.split('/').slice(4).join('/'), rest[1]); } catch (e) { /* not ours */ }
    return issue && issue.format.is_sei === '1' && fp === issue.format.sei_fp ? sendFile(res, editionFile(issue)) : send(res, 403, {message: 'Bad file part'});
  }
  const query = Object.fromEntries(url.searchParams);
  if (req.method === 'POST') Object.assign(query, Object.fromEntries(new URLSearchParams(body)));
  const route = routes[`${req.method} ${rest.join('/')}`];
  if (!['cdn', 'api'].includes(parts[0]) || !route) return send(res, 404, {message: 'Not found'});
  const answer = route(query);
  return Array.isArray(answer) && typeof answer[0] === 'number' ? send(res, ...answer) : send(res, 200, answer);
}

const port = +new URL(BASE).port;
http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    try { handle(req, res, body); } catch (e) { console.error(e); send(res, 500, {message: String(e)}); }
  });
}).listen(port, '127.0.0.1', () => console.log(`stand-in server on ${BASE}`));

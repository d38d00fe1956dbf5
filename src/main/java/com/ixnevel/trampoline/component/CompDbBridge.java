package com.ixnevel.trampoline.component;

import com.ixnevel.trampoline.datasources.DbProcessor;
import com.ixnevel.trampoline.datasources.DbQuery;
import com.ixnevel.trampoline.datasources.Entity;
import com.ixnevel.trampoline.datasources.EntityList;
import com.ixnevel.trampoline.datasources.EntityValue;
import com.ixnevel.trampoline.utilities.text.TextParser;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
* <b>Bridges the gap between the CompEntities and a dbProcessor.</b>
* <p>
* It's a simple class to handle the CRUD functionality you might need to work with CompEntity data.
* Note, none of these methods are transactional.<br><br>
* A connection is passed to the 
* <code>CompDbBridge</code> constructor and used during its lifespan.
*/
public class CompDbBridge{
	/**
	* This is a convenience method that throws an exception if the supplied CompEntity is not a Numberable type
	*/
	protected void checkNumberable(CompEntity comp) throws Exception{
		if(!(comp instanceof Numberable)) throw new Exception("Your CompEntity must implement Numberable!");
	}
	/**
	* This is a convenience method that throws an exception if the supplied CompEntity is not a Positionable type
	*/
	protected void checkPositionable(CompEntity comp) throws Exception{
		if(!(comp instanceof Positionable)) throw new Exception("Your CompEntity must implement Positionable!");
	}
	/**
	* This is a convenience method that throws an exception if the supplied CompEntity is not a Parentable type
	*/
	protected void checkParentable(CompEntity comp) throws Exception{
		if(!(comp instanceof Parentable)) throw new Exception("Your CompEntity must implement Parentable!");
	}

	/**This is our object that does all the query work.*/
	protected DbProcessor db;
	/**This is used as a convinience for essentially declaring if this is connected to a DbProcessor*/
	protected boolean open;

	/**Null constructor, not much use without a <code>Connection</code>*/
	public CompDbBridge(){
		open=false;
	}

	/**
	* Initiates the <code>DbProcessor</code> with the connection we're working
	* @param conn Get the <code>Connection</code> from your environments connection pool.[<i>required GOF pattern: dependency injection</i>]
	*/
	public CompDbBridge(Connection conn){
		db=new DbProcessor(conn);
		open=true;
	}

	/**
	* Used to get the database processor, in case you wish to do any of your own operations.
	* @return <code>DbProcessor</code> object
	*/
	public DbProcessor getDbProcessor(){
		return db;
	}

	/**
	* Checks to see if the database processor is on or off.
	* @return <code>boolean</code>
	*/
	public boolean isDbProcessorOn(){
		return open;
	}

	/**
	* If our connection has died then you can reconnect with a new <code>Connection</code>.
	* @param conn Get the <code>Connection</code> from your environments connection pool.[<i>required GOF pattern: dependency injection</i>]
	*/
	public void resetConnection(Connection conn){
		close();
		db=new DbProcessor(conn);
		open=true;
	}

	/**
	* Any closing operations should go here.
	*/
	public void close(){
		db=null;
		open=false;
	}

	/**
	* Inserts a new CompEntity record to the appropriate table based on the type of entity this is
	* @param comp <code>CompEntity</code> to save.
	* @return <code>int</code> id of the newly created record
	*/
	public int add(CompEntity comp) throws Exception{
		checkNumberable(comp);
		Entity row = comp.getData();
		DbQuery query = new DbQuery();
		query.setTable(comp.getTableName());
		query.insert(row);
		//if oracle then we force the sequencer
		if(getDbProcessor().isOracle()){
			query.addInsert("id", 
							((Numberable)comp).getSeqTableName()+".nextval");
		}
		getDbProcessor().insert(query);
		Integer newid = 0;
		if(getDbProcessor().isOracle()){
			String sql="select "+((Numberable)comp).getSeqTableName()+".currval as id from dual";
			Entity rtnrow = getDbProcessor().getRow(sql);
			newid = ((Integer)rtnrow.getValue("id", new Integer(0)));
		} else if(getDbProcessor().isMySQL()){
			String sql="select last_insert_id() as id";
			Entity rtnrow = getDbProcessor().getRow(sql);
			newid = ((Integer)rtnrow.getValue("id", new Integer(0)));
		} else if(getDbProcessor().isSQLServer()){
			String sql="SELECT IDENT_CURRENT('"+comp.getTableName()+"') as id";
			Entity rtnrow = getDbProcessor().getRow(sql);
			newid = ((Integer)rtnrow.getValue("id", new Integer(0)));
		}
		return newid;
	}

	/**
	* Updates an existing CompEntity record to the appropriate table based on the type of entity this is.
	* @param comp <code>CompEntity</code> to save.
	*/
	public void update(CompEntity comp) throws Exception{
		checkNumberable(comp);
		Entity row = comp.getData();
		DbQuery query = new DbQuery();
		query.setTable(comp.getTableName());
		query.addCondition("id="+row.getValue("id", new Integer(0)).toString(), true);
		query.update(row);
		getDbProcessor().update(query);
	}

	/**
	* Updates any existing rows of similar records that match the search record to the new record with the new values
	* @param searchcomp record that will be matched and updated
	* @param updatecomp record that will set the new values
	*/
	public void updateMatching(CompEntity searchcomp, CompEntity updatecomp) throws Exception{
		Entity row = updatecomp.getData();
		DbQuery query = new DbQuery();
		query.setTable(searchcomp.getTableName());
		createSearch(query, searchcomp, true);
		query.update(row);
		getDbProcessor().update(query);
	}

	/**
	* Delete an existing CompEntity's record
	* @param comp <code>CompEntity</code> to save.
	*/
	public void delete(CompEntity comp) throws Exception{
		checkNumberable(comp);
		Entity row = comp.getData();
		DbQuery query = new DbQuery();
		query.setTable(comp.getTableName());
		query.addCondition("id="+row.getValue("id", new Integer(0)).toString(), true);
		getDbProcessor().delete(query);
	}

	/**
	* Adds the search criteria of the given record to the query as an 'and' condition.
	* @param inAndCondition <code>boolean</code> whether to join the record values with 'and' (true) or 'or' (false)
	*/
	public void createSearch(DbQuery inQuery, CompEntity inSearchRow, boolean inAndCondition) throws SQLException{
		createSearch(inQuery, inSearchRow, inAndCondition, true);
	}

	/**
	* @param inSearchRow <code>CompEntity</code> empty record containing just the search criteria
	* @param inJoinAnd <code>boolean</code> (true) specify whether to join the record values as an 'and' or 'or' joined statement
	* @param inIncAnd <code>boolean</code> (true) specify whether to include the search criteria as an 'and' or 'or' statement
	*/
	public void createSearch(DbQuery inQuery, CompEntity inSearchRow, boolean inJoinAnd, boolean inIncAnd) throws SQLException{
		//Get the search data
		Entity row = inSearchRow.getData();
		if(row == null) return;
		Iterator values = row.getEntityValues();
		StringBuffer s = new StringBuffer();
		TextParser text = new TextParser();
		String[] tmps;
		boolean firstvalue = true;
		String searchop=null;
		if(values.hasNext()){
			s.append("(");
			while(values.hasNext()){
				EntityValue col = (EntityValue)values.next();
				searchop = inSearchRow.getSearchOp(col.getColumnName());
				//handle only the non blank parts of the search
				if((col.getColumnValue() != null && !col.getColumnValue().toString().equals("")) || (searchop!=null && (searchop.equals("blankornull") || searchop.equals("notnull")))){
					if(!firstvalue){
						if(inJoinAnd){
							s.append(" and ");
						}else{
							s.append(" or ");
						}
					}
					if(col.getColumnValue() == null){
						if(searchop.equals("notnull")){
							s.append("("+row.getTableName()+"."+col.getColumnName()+" is not null"+")");
							firstvalue = false;
						}else{
							s.append("("+row.getTableName()+"."+col.getColumnName()+" is null"+")");
							firstvalue = false;
						}
						continue;
					}
					if(col.getColumnValue().toString().equals("")){
						s.append("("+row.getTableName()+"."+col.getColumnName()+"=''"+")");
						firstvalue = false;
						continue;
					}
					if(col.getSqlType() == Types.VARCHAR){
						if(col.getColumnValue().toString().equals("")){
						}else{
							s.append("(");
							//handle each of the text searchop
							tmps = new String[0];
							//get the sql like string
							if(searchop == null || searchop.equals("=")!=false || searchop.equals("!=")!=false || searchop.equals("true_partial")!=false) tmps=new String[]{col.getColumnValue().toString()};
							else tmps = TextParser.parseSearchString(col.getColumnValue().toString());
							boolean firstsearch = true;
							for(int i=0; i<tmps.length; i++){
								String sql = tmps[i];
								if(!firstsearch){
									s.append(" or ");
								}
								firstsearch = false;
								if(searchop == null){
									s.append("(");
									s.append(row.getTableName()+"."+col.getColumnName()+"='"+getDbProcessor().doubleSingleQuotes(sql)+"'");
									s.append(")");
								}else if(searchop.equals("whole")){
									s.append("(");
									s.append(row.getTableName()+"."+col.getColumnName()+"='"+getDbProcessor().doubleSingleQuotes(sql)+"'");
									s.append(" or ");
									s.append(row.getTableName()+"."+col.getColumnName()+" like '"+getDbProcessor().doubleSingleQuotes(sql)+" %'");
									s.append(" or ");
									s.append(row.getTableName()+"."+col.getColumnName()+" like '% "+getDbProcessor().doubleSingleQuotes(sql)+" %'");
									s.append(" or ");
									s.append(row.getTableName()+"."+col.getColumnName()+" like '% "+getDbProcessor().doubleSingleQuotes(sql)+"'");
									s.append(")");
								}else if(searchop.equals("exact")){
									//Get the exact search
									s.append("(");
									s.append(row.getTableName()+"."+col.getColumnName()+"='"+getDbProcessor().doubleSingleQuotes(sql)+"'");
									s.append(")");
								}else if(searchop.equals("partial")){
									//partial search
									s.append("(");
									s.append(row.getTableName()+"."+col.getColumnName()+" like '"+getDbProcessor().doubleSingleQuotes(sql)+"%'");
									s.append(" or ");
									s.append(row.getTableName()+"."+col.getColumnName()+" like '% "+getDbProcessor().doubleSingleQuotes(sql)+"%'");
									s.append(")");
								}else if(searchop.equals("true_partial")){
									//This will do a "contains" search:  col like '%sqlstr%'
									s.append("(");
									s.append(row.getTableName()+"."+col.getColumnName()+" like '%"+getDbProcessor().doubleSingleQuotes(sql)+"%'");
									s.append(")");
								}else if(searchop.equals("!=")){
									s.append("(");
									s.append(row.getTableName()+"."+col.getColumnName()+"!='"+getDbProcessor().doubleSingleQuotes(sql)+"'");
									s.append(")");
								} else {
									//everything else
									s.append("(");
									s.append(row.getTableName()+"."+col.getColumnName()+searchop+"'"+getDbProcessor().doubleSingleQuotes(sql)+"'");
									s.append(")");
								}
							}
							s.append(")");
							firstvalue = false;
						} 
					}else if(col.getSqlType() == Types.INTEGER || col.getSqlType() == Types.FLOAT || col.getSqlType() == Types.DOUBLE){
						if(searchop == null) searchop = "=";
						s.append("(");
						s.append(row.getTableName()+"."+col.getColumnName()+searchop+col.getColumnValue().toString());
						s.append(")");
						firstvalue = false;
					}else if(col.getSqlType() == Types.DATE || col.getSqlType() == Types.TIME || col.getSqlType() == Types.TIMESTAMP){
						if(searchop == null) searchop = "=";
						if(searchop.equals("year")){
							s.append("(");
							if(getDbProcessor().isMySQL()){
								s.append("year("+row.getTableName()+"."+col.getColumnName()+")=year("+getDbProcessor().valueToSqlString(col.getColumnValue(), col.getSqlType())+")");
							}else if(getDbProcessor().isOracle()){
								s.append("to_char("+row.getTableName()+"."+col.getColumnName()+",'YYYY')=to_char("+getDbProcessor().valueToSqlString(col.getColumnValue(), col.getSqlType())+",'YYYY')");
							}
							s.append(")");
						}else if(searchop.equals("month")){
							s.append("(");
							if(getDbProcessor().isMySQL()){
								s.append("month("+row.getTableName()+"."+col.getColumnName()+")=month("+getDbProcessor().valueToSqlString(col.getColumnValue(), col.getSqlType())+")");
							}else if(getDbProcessor().isOracle()){
								s.append("to_char("+row.getTableName()+"."+col.getColumnName()+",'MM')=to_char("+getDbProcessor().valueToSqlString(col.getColumnValue(), col.getSqlType())+",'MM')");
							}
							s.append(")");
						}else if(searchop.equals("monthyear")){
							s.append("(");
							if(getDbProcessor().isMySQL()){
								s.append("month("+row.getTableName()+"."+col.getColumnName()+")=month("+getDbProcessor().valueToSqlString(col.getColumnValue(), col.getSqlType())+")");
								s.append(" and year("+row.getTableName()+"."+col.getColumnName()+")=year("+getDbProcessor().valueToSqlString(col.getColumnValue(), col.getSqlType())+")");
							}else if(getDbProcessor().isOracle()){
								s.append("to_char("+row.getTableName()+"."+col.getColumnName()+",'MM')=to_char("+getDbProcessor().valueToSqlString(col.getColumnValue(), col.getSqlType())+",'MM')");
								s.append("and to_char("+row.getTableName()+"."+col.getColumnName()+",'YYYY')=to_char("+getDbProcessor().valueToSqlString(col.getColumnValue(), col.getSqlType())+",'YYYY')");
							}
							s.append(")");
						}else if(searchop.equals("daymonthyear")){
							s.append("(");
							if(getDbProcessor().isMySQL()){
								s.append("day("+row.getTableName()+"."+col.getColumnName()+")=day("+getDbProcessor().valueToSqlString(col.getColumnValue(), col.getSqlType())+")");
								s.append(" and month("+row.getTableName()+"."+col.getColumnName()+")=month("+getDbProcessor().valueToSqlString(col.getColumnValue(), col.getSqlType())+")");
								s.append(" and year("+row.getTableName()+"."+col.getColumnName()+")=year("+getDbProcessor().valueToSqlString(col.getColumnValue(), col.getSqlType())+")");
							}else if(getDbProcessor().isOracle()){
								s.append("to_char("+row.getTableName()+"."+col.getColumnName()+",'DD')=to_char("+getDbProcessor().valueToSqlString(col.getColumnValue(), col.getSqlType())+",'DD')");
								s.append(" and to_char("+row.getTableName()+"."+col.getColumnName()+",'MM')=to_char("+getDbProcessor().valueToSqlString(col.getColumnValue(), col.getSqlType())+",'MM')");
								s.append("and to_char("+row.getTableName()+"."+col.getColumnName()+",'YYYY')=to_char("+getDbProcessor().valueToSqlString(col.getColumnValue(), col.getSqlType())+",'YYYY')");
							}
							s.append(")");
						}else{
							s.append("(");
							s.append(row.getTableName()+"."+col.getColumnName()+searchop+getDbProcessor().valueToSqlString(col.getColumnValue(), col.getSqlType()));
							s.append(")");
						}
						firstvalue = false;
					}
				}
			}
			s.append(")");
			if(s.length() > 2){ //insure this is a sql-valid statement
				inQuery.addCondition(s.toString(), inIncAnd);
			}
		}
	}

	/**
	* Gets the number of CompEntity to CompEntity Links for the given entity side
	* @param lnk Link to get row for
	* @return <code>int</code> number of links
	*/
	public int getLinksCount(CompEntityLink lnk) throws SQLException{
		if(lnk.getCompEntityId() != 0 && lnk.getRefCompEntityId() != 0) throw new IllegalArgumentException("You can only set one side of the link.");
		DbQuery query = new DbQuery();
		query.setTable(lnk.getTableName());
		query.addSelect("count(*) as count");
		if(lnk.getCompEntityId() != 0) query.addCondition("compentity_id="+lnk.getCompEntityId(), true);
		else if(lnk.getRefCompEntityId() != 0) query.addCondition("ref_compentity_id="+lnk.getRefCompEntityId(), true);
		//Do the operation
		Entity row = getDbProcessor().getRow(query);
		Integer count = ((Integer)row.getValue("count", new Integer(0)));
		return count;
	}

	/**
	* Creates a new entry in the link table between two CompEntity
	* @param lnk Link to get row for
	* @return <code>int</code> id of the newly created record
	*/
	public int addLink(CompEntityLink lnk) throws Exception{
		if(lnk.getCompEntityId() == 0 || lnk.getRefCompEntityId() == 0) throw new IllegalArgumentException("You must set both sides of the link.");
		return this.add(lnk);
	}

	/**
	* Updates an existing CompEntity to CompEntity Link entry.
	* @param lnk <code>CompEntityLink</code> to save.
	*/
	public void updateLink(CompEntityLink lnk) throws SQLException{
		Entity row = lnk.getData();
		DbQuery query = new DbQuery();
		query.setTable(lnk.getTableName());
		query.addCondition("compentity_id="+row.getValue("compentity_id", new Integer(0)), true);
		query.addCondition("ref_compentity_id="+row.getValue("ref_compentity_id", new Integer(0)), true);
		query.update(row);
		getDbProcessor().update(query);
	}

	/**
	* Gets a CompEntity to CompEntity Link
	* @param lnk Link to get row for
	* @return <code>Entity</code> the row as an entity
	*/
	public Entity getLink(CompEntityLink lnk) throws SQLException{
		Entity row = lnk.getData();
		DbQuery query = new DbQuery();
		query.setTable(lnk.getTableName());
		query.addCondition("compentity_id="+row.getValue("compentity_id", new Integer(0)), true);
		query.addCondition("ref_compentity_id="+row.getValue("ref_compentity_id", new Integer(0)), true);
		//Do the operation
		return getDbProcessor().getRow(query);
	}

	/**
	* Gets the CompEntity to CompEntity Links for the given entity side
	* @param lnk Link to get row for
	* @return <code>EntityList</code> rows as entities
	*/
	public EntityList getLinks(CompEntityLink lnk) throws SQLException{
		if(lnk.getCompEntityId() != 0 && lnk.getRefCompEntityId() != 0) throw new IllegalArgumentException("You can only set one side of the link.");
		Entity row = lnk.getData();
		DbQuery query = new DbQuery();
		query.setTable(lnk.getTableName());
		if(lnk.getCompEntityId() != 0) query.addCondition("compentity_id="+row.getValue("compentity_id", new Integer(0)), true);
		else if(lnk.getRefCompEntityId() != 0) query.addCondition("ref_compentity_id="+row.getValue("ref_compentity_id", new Integer(0)), true);
		//Do the operation
		query.addOrder("pos", true);
		return getDbProcessor().getRows(query);
	}

	/**
	* Powerful entities puller for anything you might need, check out {@link CompEntityPuller}.
	* @param puller This is everything that we are going to search on.
	* @param count Pass in true if you want to get a count of how many records are available for the give query..
	* @param limit The max number of records to return.
	* @param skip The number of rows to skip before you start the lopp.
	*/
	public EntityList pullCompEntities(CompEntityPuller puller, boolean count, int limit, int skip) throws SQLException{
		DbQuery query = new DbQuery();
		HashMap mytables = new HashMap();
		
		//Select
		if(!(puller.getSelect() instanceof Counter)) mytables.put(puller.getSelect().getTableName(), "");
		StringBuffer s = new StringBuffer();
		if(count == true && puller.getDistinct()){
			//Select a distinctly count
			s.append("count( distinct ");
			s.append(puller.getSelect().getTableName()+".id");
			if(puller.getLinkTo() != null) 
				s.append(","+puller.getLinkTo().getTableName()+".id");
			s.append(" ) as count");
		}else if(count == true){
			//Select a regular count
			s.append("count(*) as count");
		}else{
			//Select the columns
			if(puller.getDistinct()) s.append("distinct ");
			s.append(puller.getSelectString());
			if(puller.getLinkTo() != null){
				if(puller.getSelect() instanceof Counter) s.append(puller.getLinkTo().getTableName()+".id as link_to_id");
				else s.append(","+puller.getLinkTo().getTableName()+".id as link_to_id");
			}
		}
		query.addSelect(s.toString());

		//Links
		ArrayList links = puller.getLinks();
		for(int j=0; j<links.size(); j++){
			Object o = links.get(j);
			if(o.getClass().isArray()){
				CompEntityLink[] arylink = (CompEntityLink[])o;
				if(arylink.length == 0) return new EntityList();
				CompEntityLink lnk_id1 = arylink[0];
				mytables.put(lnk_id1.getTableName(), "");
				//make a list cs of the idsa we're passing in
				StringBuffer cs = new StringBuffer();
				boolean fdone = true;
				for(int i=0; i<arylink.length; i++){
					if(!fdone) cs.append(",");
					if(((Integer)lnk_id1.getData().getValue("compentity_id", new Integer(0))).intValue() != 0){
						cs.append(arylink[i].getData().getValue("compentity_id", new Integer(0)));
					}else{
						cs.append(arylink[i].getData().getValue("ref_compentity_id", new Integer(0)));
					}
					fdone = false;
				}
				CompEntity comp_entity1 = lnk_id1.newCompEntity();
				CompEntity ref_comp_entity1 = lnk_id1.newRefCompEntity();
				mytables.put(comp_entity1.getTableName(), "");
				mytables.put(ref_comp_entity1.getTableName(), "");
				if(((Integer)lnk_id1.getData().getValue("compentity_id", new Integer(0))).intValue() != 0){
					query.addCondition(comp_entity1.getTableName()+".id="+lnk_id1.getTableName()+".compentity_id", true);
					query.addCondition(lnk_id1.getTableName()+".compentity_id in("+cs.toString()+")", true);
					query.addCondition(lnk_id1.getTableName()+".ref_compentity_id="+ref_comp_entity1.getTableName()+".id", true);
				}else{
					query.addCondition(ref_comp_entity1.getTableName()+".id="+lnk_id1.getTableName()+".ref_compentity_id", true);
					query.addCondition(lnk_id1.getTableName()+".ref_compentity_id in("+cs.toString()+")", true);
					query.addCondition(lnk_id1.getTableName()+".compentity_id="+comp_entity1.getTableName()+".id", true);
				}
			}else{
				CompEntityLink lnk = (CompEntityLink)o;
				mytables.put(lnk.getTableName(), "");
				CompEntity comp_entity = lnk.newCompEntity();
				CompEntity ref_comp_entity = lnk.newRefCompEntity();
				mytables.put(comp_entity.getTableName(), "");
				mytables.put(ref_comp_entity.getTableName(), "");
				if(((Integer)lnk.getData().getValue("compentity_id", new Integer(0))).intValue() == 0
						&& ((Integer)lnk.getData().getValue("ref_compentity_id", new Integer(0))).intValue() == 0){
					query.addCondition(comp_entity.getTableName()+".id="+lnk.getTableName()+".compentity_id", true);
					query.addCondition(lnk.getTableName()+".ref_compentity_id="+ref_comp_entity.getTableName()+".id", true);
				}else if(((Integer)lnk.getData().getValue("compentity_id", new Integer(0))).intValue() != 0){
					query.addCondition(comp_entity.getTableName()+".id="+lnk.getTableName()+".compentity_id", true);
					query.addCondition(lnk.getTableName()+".compentity_id="+lnk.getCompEntityId(), true);
					query.addCondition(lnk.getTableName()+".ref_compentity_id="+ref_comp_entity.getTableName()+".id", true);
				}else{
					query.addCondition(ref_comp_entity.getTableName()+".id="+lnk.getTableName()+".ref_compentity_id", true);
					query.addCondition(lnk.getTableName()+".ref_compentity_id="+lnk.getRefCompEntityId(), true);
					query.addCondition(lnk.getTableName()+".compentity_id="+comp_entity.getTableName()+".id", true);
				}
			}
		}

		//FKLinks - foriegn key specific
		ArrayList flinks = puller.getFKLinks();
		for(int i=0; i<flinks.size(); i++){
			ArrayList aryfklnk = (ArrayList)flinks.get(i);
			CompEntity tbl1 = (CompEntity)aryfklnk.get(0);
			String col1 = (String)aryfklnk.get(1);
			CompEntity tbl2 = (CompEntity)aryfklnk.get(2);
			String col2 = (String)aryfklnk.get(3);
			mytables.put(tbl1.getTableName(), "");
			mytables.put(tbl2.getTableName(), "");
			query.addCondition(tbl1.getTableName()+"."+col1+"="+tbl2.getTableName()+"."+col2, true);
		}

		//SearchByIds - lists of ids specific
		ArrayList idslists = puller.getSearchByIds();
		boolean fdone = true;
		for(int j=0; j<idslists.size(); j++){
			CompEntities ids = (CompEntities)idslists.get(j);
			StringBuffer s2 = new StringBuffer();
			fdone = true;
			if(ids.howMany() > 0){
				for(int i=0; i<ids.howMany(); i++){
					CompEntity rect = ids.get(i);
					mytables.put(rect.getTableName(), "");
					if(!fdone) s2.append(",");
					s2.append(rect.getData().getValue("id", new Integer(0)));
					fdone = false;
				}
				CompEntity rect = ids.get(0);
				if(puller.getSearchByIdsIn()) query.addCondition(rect.getTableName()+".id in("+s2.toString()+")", true);
				else query.addCondition(rect.getTableName()+".id not in("+s2.toString()+")", true);
			}
		}

		//Search - all search on all entities
		HashMap search = puller.getSearch();
		Set ks = search.keySet();
		CompEntity comp;
		//for each compentity
		Iterator it = ks.iterator();
		while(it.hasNext()){
			comp = (CompEntity)it.next();
			//add the table
			mytables.put(comp.getTableName(), "");
			//create search string statement
			this.createSearch(query, comp, ((Boolean)search.get(comp)).booleanValue(), true);
		}

		//Inclusive Search - all search on all entities
		HashMap inclusivesearch = puller.getInclusiveSearch();
		//for each compentity
		it = inclusivesearch.keySet().iterator();
		if(it.hasNext()){
			//startConditionGroup
			query.startConditionGroup(true);
			while(it.hasNext()){
				comp = (CompEntity)it.next();
				//add the table
				mytables.put(comp.getTableName(), "");
				//create search string statement
				this.createSearch(query, comp, ((Boolean)inclusivesearch.get(comp)).booleanValue(), false);
			}
			query.endConditionGroup();
		}

		//Add all our tables in
		ks = mytables.keySet();
		for(Iterator iter=ks.iterator(); iter.hasNext(); ){
			query.addTable((String)iter.next());
		}

		if(count != true){
			//Column
			if(puller.getGroupBy() != null){
				query.addGroup(puller.getGroupBy());
				query.addSelect("count("+puller.getGroupByColumn()+") as "+puller.getGroupByName());
			}
			//Order  
			if(puller.getSortBy() != null) query.addOrder(puller.getSortBy(), puller.getSortByAsc());
			query.setLimit(limit);
			query.setSkip(skip);
		}
		return getDbProcessor().getRows(query);
	}

	/**
	* Delete all entries in the Link Table between the two sides of the link.
	* @param lnk Link to get row for
	*/
	public void deleteLinks(CompEntityLink lnk) throws SQLException{
		if(lnk.getCompEntityId() != 0 && lnk.getRefCompEntityId() != 0) throw new IllegalArgumentException("You can only set one side of the link.");
		Entity row = lnk.getData();
		DbQuery query = new DbQuery();
		query.setTable(lnk.getTableName());
		if(lnk.getCompEntityId() != 0) query.addCondition("compentity_id="+row.getValue("compentity_id", new Integer(0)), true);
		else if(lnk.getRefCompEntityId() != 0) query.addCondition("ref_compentity_id="+row.getValue("ref_compentity_id", new Integer(0)), true);
		//Do the operation
		getDbProcessor().delete(query);
	}

	/**
	* Delete specified entrie in the Link Table between the two sides of the link.
	* @param lnk Link to get row for
	*/
	public void deleteLink(CompEntityLink lnk) throws SQLException{
		Entity row = lnk.getData();
		DbQuery query = new DbQuery();
		query.setTable(lnk.getTableName());
		query.addCondition("compentity_id="+row.getValue("compentity_id", new Integer(0)), true);
		query.addCondition("ref_compentity_id="+row.getValue("ref_compentity_id", new Integer(0)), true);
		//Do the operation
		getDbProcessor().delete(query);
	}

	@Override
	protected void finalize(){
		if(open){
			db = null;
		}
	}

}
